package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

/**
 * The mapper of the data-binding adapters library: it has no layouts of its own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
