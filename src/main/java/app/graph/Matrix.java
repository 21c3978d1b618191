/*
 * Holds a named matrix of doubles with a parallel grid of display strings; the sizing constructor
 * fills both with random integers, and the array constructor then overwrites them through
 * setValues. swapRows and eliminateFrom change only the numbers, so textValues keeps its old
 * strings until setValues runs again.
 */
package app.graph;

/**
 * 2D matrix backed by double[][]
 */
public final class Matrix {
	public final String[][] textValues;
	public final double[][] values;
	public final String name;
	public final int rowCount;
	public final int columnCount;

	public boolean dirty;

	/**
	 * Copies rowCount by columnCount entries, so vals must be at least that large; whole numbers
	 * print without a decimal, e.g. 3.0 becomes "3" while 2.5 stays "2.5".
	 */
	public void setValues(double[][] vals) {
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				this.values[r][c] = vals[r][c];
				textValues[r][c] = "" + vals[r][c];
				if ((int) vals[r][c] == vals[r][c])
					textValues[r][c] = "" + (int) vals[r][c];
			}
		}
	}

	public void swapRows(int r1, int r2) {
		for (int c = 0; c < columnCount; c++) {
			double temp = values[r1][c];
			values[r1][c] = values[r2][c];
			values[r2][c] = temp;
		}
	}

	public Matrix(String name, double[][] values) {
		// Takes the column count from the first row, so values needs at least one row.
		this(name, values.length, values[0].length);
		setValues(values);
	}

	// fills the matrix with random integers from -10 to 10
	public Matrix(String name, int rowCount, int colCount) {
		this.name = name;
		this.rowCount = rowCount;

		this.columnCount = colCount;
		dirty = false;
		textValues = new String[rowCount][colCount];
		values     = new double[rowCount][colCount];

		for (int r = 0; r < this.rowCount; r++) {
			for (int c = 0; c < this.columnCount; c++) {
				// Math.random()*21 lies in [0, 21), e.g. 0.999 * 21 = 20.98, cast to 20, minus 10
				// gives 10.
				this.values[r][c] = (int) (Math.random() * 21) - 10;
				textValues[r][c] = Expression.formatNumber(this.values[r][c], 2);
			}
		}
	}

	/**
	 * The factor is read before the loop, which overwrites that entry first; e.g. pivot row (2, 1)
	 * and row (4, 6) give factor 4 and the result (0, 4). The pivot entry must be non-zero, and
	 * the last line sets the cleared entry to exactly 0.
	 */
	public void eliminateFrom(int rowIdx, int pivotRowIdx, int pivotColIdx) {
		// Eliminate using the multiplier of [rowIdx][pivotColIdx] and pivotRow
		final double factor = this.values[rowIdx][pivotColIdx];
		for (int c = pivotColIdx; c < columnCount; c++) {
			this.values[rowIdx][c] -=
					(factor * this.values[pivotRowIdx][c] / this.values[pivotRowIdx][pivotColIdx]);
		}
		this.values[rowIdx][pivotColIdx] = 0;
	}
}
