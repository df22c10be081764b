/*
 * An integer setting edited in a dialog. The range and an optional suffix come from XML
 * attributes, and the value is read from storage within that range. Each click builds an
 * AlertDialog with a SeekBar, and the bar moves mValue while the user drags. mValue is the one
 * working copy, used by the seek-bar callback, the text updater and the dialog buttons. mValueText
 * points at whichever view was bound or inflated last.
 */
package com.norrenex.planets3dlivewallpaper.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.norrenex.planets3dlivewallpaper.R;

/**
 * The class is its own SeekBar listener, so the dialog's bar writes straight into mValue; the
 * start and stop tracking callbacks do nothing.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private int mMax;
    private int mMin;
    private SeekBar mSeekBar;
    private String mSuffix;
    private int mValue;
    private TextView mValueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        try {
            // The bounds fall back to 0 and 100 when the XML omits them; a missing suffix stays
            // null, and the number is then shown without one.
            mMin = a.getInt(R.styleable.SeekBarPreference_minValue, 0);
            mMax = a.getInt(R.styleable.SeekBarPreference_maxValue, 100);
            mSuffix = a.getString(R.styleable.SeekBarPreference_suffix);
        } finally {
            // Recycling in finally releases the typed array even if one of the reads throws.
            a.recycle();
        }
        setDialogLayoutResource(R.layout.preference_seekbar_dialog);
    }

    private void setValue(int value) {
        setValue(value, true);
    }

    private void setValue(int value, boolean notifyChanged) {
        // Clamps into [mMin, mMax]; with the default range, 150 becomes 100 and -5 becomes 0.
        int newValue = Math.max(mMin, Math.min(value, mMax));
        // An unchanged value returns early, so the text is refreshed only on a real change and
        // only when notifyChanged is true.
        if (mValue != newValue) {
            mValue = newValue;
            if (notifyChanged) {
                updateValueText();
            }
        }
    }

    private void updateValueText() {
        // No view exists before the first bind or click, so the text is simply skipped then; with
        // value 42 and suffix "%", it reads "42%".
        if (mValueText != null) {
            String displayValue = String.valueOf(mValue);
            if (mSuffix != null) {
                displayValue += mSuffix;
            }
            mValueText.setText(displayValue);
        }
    }

    public int getMaxValue() {
        return mMax;
    }

    public int getMinValue() {
        return mMin;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mValueText = (TextView) holder.findViewById(R.id.seekbar_value);

        // The row's value text is filled and then hidden, so the number shows only inside the
        // dialog.
        updateValueText();
        if (mValueText != null) {
            mValueText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClick() {
        View view = View.inflate(getContext(), R.layout.preference_seekbar_dialog, null);
        mSeekBar = view.findViewById(R.id.seekbar);
        mValueText = view.findViewById(R.id.seekbar_value);
        if (mValueText != null) {
            mValueText.setVisibility(View.GONE);
        }

        // The bar runs from 0 to max-min and progress is offset by mMin; with min 10, max 60 and
        // value 35, the bar max is 50 and the progress is 25.
        mSeekBar.setMax(this.mMax - this.mMin);
        mSeekBar.setProgress(this.mValue - this.mMin);

        updateValueText();

        mSeekBar.setOnSeekBarChangeListener(this);

        // Captured before any drag so the Cancel and Back handlers can put the value back.
        final int valueBefore = mValue;
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The value is stored and listeners are told only on OK; Cancel or Back leaves
                    // the persisted value alone and puts back the value the dialog opened with.
                    if (shouldPersist()) {
                        persistInt(mValue);
                        // Writes the int and then notifies, so the row in the list rebinds with
                        // the new value.
                        notifyChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> mValue = valueBefore)
                .setOnCancelListener(dialog -> mValue = valueBefore)
                .show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Uses 50 when the default attribute is not given.
        return a.getInt(index, 50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only user drags count; the setProgress in onClick is not from touch, so placing the bar
        // does not alter mValue.
        if (fromTouch) {
            mValue = this.mMin + progress;
            updateValueText();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Falls back to 50 unless the XML default is an Integer; the stored int, if any, wins and
        // is clamped by setValue.
        int defaultIntValue = 50;
        if (defaultValue instanceof Integer) {
            defaultIntValue = (int) defaultValue;
        }
        setValue(getPersistedInt(defaultIntValue));
    }
}
