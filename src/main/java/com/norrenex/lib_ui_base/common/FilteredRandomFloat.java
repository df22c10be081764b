package com.norrenex.lib_ui_base.common;

import java.util.Random;

/**
 * Source of random floats in [0, 1), seeded from the clock. Callers discard the first values
 * before they use any.
 */
public class FilteredRandomFloat {
    private final Random m_Random;

    public FilteredRandomFloat() {
        m_Random = new Random(System.nanoTime());
    }

    public float NextFloat() {
        return m_Random.nextFloat();
    }
}
