/*
 * Holds Double values and computes summary statistics into public fields. compute fills count,
 * sum, mean, a sorted copy with the median, the variances and standard deviations, the product and
 * the geometric mean. min, max and the quartiles read that sorted copy, so they need compute to
 * have run after the last change to the list. Every element must be a Double, or the casts throw
 * ClassCastException.
 */
package app.graph;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of numbers
 * with basic statistics.
 */

public final class StatsList
    extends ArrayList
{
    public int count;
    public double sum;
    public double product;
    public double mean;
    public double median;
    public double geometricMean;
    public double populationVariance;
    public double sampleVariance;
    public double populationStdDev;
    public double sampleStdDev;
    public StatsList sorted;

    /**
     * Compute basic statistics.
     *
     * */
    public final void compute()
    {
        count = size();
        double sumOfSquares = 0.0D;
        sum = 0.0D;
        Iterator iterator = iterator();
        while(iterator.hasNext())
        {
            double value = (Double) iterator.next();
            sum += value;
        }

        // count must be set before sortedCopy runs, since its median and max() use count rather
        // than size(). An empty list gives a NaN mean, and the median lookup at index 0 then
        // throws IndexOutOfBoundsException.
        mean = sum / count;
        this.sorted = sortedCopy();
        // A single value has no spread, so sumOfSquares stays 0 and populationVariance is set to 0
        // below.
        if(count == 1) {
            sampleVariance = 0.0D;
            sampleStdDev = 0.0D;
            populationStdDev = 0.0D;
        } else {
            iterator = iterator();
            while(iterator.hasNext())
            {
                double deviation = (Double) iterator.next() - mean;
                sumOfSquares += deviation * deviation;
            }

            // Example: 2, 4, 6 have mean 4 and squared deviations summing to 8, so population
            // variance is 8/3 ≈ 2.667 and sample variance is 4, with standard deviation 2.
            int n = count;
            populationVariance = sumOfSquares / n;
            sampleStdDev = Math.sqrt(sampleVariance = sumOfSquares / (n - 1));
            populationStdDev = Math.sqrt(populationVariance);
            sumOfSquares = populationVariance;
        }
        populationVariance = sumOfSquares;
        product = computeProduct();
        geometricMean = Expression.realPower(computeProduct(), 1.0D / size());
    }

    /**
     * Compute lower-quartile
     * from sorted copy.
     */
    public final double lowerQuartile()
    {
        // Uses only the lower half, because integer division drops the median when the size is
        // odd. Size 8 gives position 2.5, so sorted[1] and sorted[2] are averaged; size 7 gives
        // 2.0, so both indices are 1.
        double position = size() / 2 / 2.0D + 0.5D;
        int lower = (int) position - 1;
        int lowerIndex = lower < 0 ? 0 : lower;
        int upperIndex = (int) Math.round(position) - 1;
        double lowerValue = (Double) sorted.get(lowerIndex);
        return ((Double) sorted.get(upperIndex) + lowerValue) / 2.0D;
    }

    /**
     * Compute largest value.
     */
    public final double max()
    {
        return (Double) sorted.get(count - 1);
    }

    /**
     * Compute smallest value.
     */
    public final double min()
    {
        return (Double) sorted.get(0);
    }

    /**
     * Compute product.
     */
    public final double computeProduct()
    {
        product = 1.0D;
        Iterator iterator = iterator();
        while(iterator.hasNext())
        {
            double value = (Double) iterator.next();
            product *= value;
        }

        geometricMean = Expression.realPower(product, 1.0D / count);
        return product;
    }

    /**
     * Calculate a sorted copy.
     */
    public final StatsList sortedCopy()
    {
        int size = size();
        StatsList copy = (StatsList) clone();
        boolean isSorted = false;
        // Bubble sort: each out-of-order neighbor is removed and reinserted one place later, and
        // passes repeat until one makes no swap. clone gives a shallow copy, so the elements are
        // the same Double objects.
        while(!isSorted)
        {
            isSorted = true;
            int next;
            for(int j = 0; j < size - 1; j = next)
            {
                Double boxed = (Double) copy.get(j);
                double value = boxed;
                next = j + 1;
                if(value > (Double) copy.get(next))
                {
                    copy.remove(j);
                    copy.add(next, boxed);
                    isSorted = false;
                }
            }
        }
        sorted = copy;
        max();
        min();
        // For count 8, middle is 4.5, so sorted[3] and sorted[4] are averaged; for count 7, middle
        // is 4.0 and both indices are 3.
        double middle = count / 2.0D + 0.5D;
        int upperIndex = (int) Math.round(middle) - 1;
        double lowerValue = (Double) sorted.get((int) middle - 1);
        median = ((Double) sorted.get(upperIndex) + lowerValue) / 2.0D;
        return sorted;
    }

    /**
     * Compute upper-quartile from sorted copy.
     */
    public final double upperQuartile()
    {
        // This mirrors lowerQuartile from the top end, so an odd size leaves the median out. Size
        // 8: indices 7-1 and 7-2, so it averages sorted[6] and sorted[5]. Size 7: sorted[5].
        int half = size() / 2;
        double position = half / 2.0D + 0.5D;
        int lower = (int) position - 1;
        int lowerIndex = lower < 0 ? 0 : lower;
        int upperIndex = (int) Math.round(position) - 1;
        double lowerValue = (Double) sorted.get(size() - 1 - lowerIndex);
        return ((Double) sorted.get(size() - 1 - upperIndex) + lowerValue) / 2.0D;
    }
}
