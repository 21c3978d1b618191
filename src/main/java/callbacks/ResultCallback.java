package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.norlefen.scientificcalculatorpro.Converter;

/**
 * Hands the result of Conversions on to the caller of Converter and closes Converter.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Converter converter;

    public ResultCallback(final Converter converter) {
        this.converter = converter;
    }

    @Override
    public void onActivityResult(final ActivityResult result) {
        // A cancelled Conversions leaves Converter open, so another quantity can be chosen.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            this.converter.setResult(Activity.RESULT_OK, result.getData());
            this.converter.finish();
        }
    }
}
