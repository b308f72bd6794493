// Stand-in for Matisse (com.zhihu.matisse), the album picker no registry here serves: reads the
// chosen picture paths from the result Intent.
package com.zhihu.matisse;

import android.content.Intent;

import java.util.List;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
