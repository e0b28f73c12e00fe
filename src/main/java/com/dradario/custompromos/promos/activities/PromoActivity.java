package com.dradario.custompromos.promos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.d;

import com.dradario.custompromos.promos.PromosDependencies;

import io.reactivex.p;

/**
 * Base class for promo screens. It receives dependencies from PromosModule and reports the user's
 * action to the caller.
 */
public class PromoActivity extends d {
    public static final String ACTION_KEY = PromoActivity.class.getSimpleName() + ".Result";
    io.reactivex.j.a_2<PromosDependencies> mDependencies = io.reactivex.j.a_2.a();

    public void injectDependencies(PromosDependencies dependencies) {
        mDependencies.onNext(dependencies);
    }

    protected p<PromosDependencies> getDependencies() {
        return mDependencies.hide();
    }

    /**
     * The result code is always RESULT_OK. The action is carried in the extra under ACTION_KEY.
     */
    protected void finishWithResult(int result) {
        Bundle conData = new Bundle();
        conData.putInt(ACTION_KEY, result);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


}
