package com.sellenor.android.ui.kioskoconfig
