/*
 * Base screen for promo activities: it receives its dependencies from outside through
 * injectDependencies, and finishWithResult reports the user's action as an int extra under
 * ACTION_KEY with RESULT_OK.
 */
package com.dradario.custompromos.promos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradario.custompromos.promos.PromosDependencies;

import io.reactivex.Observable;

public class PromoActivity extends AppCompatActivity {
    public static final String ACTION_KEY = PromoActivity.class.getSimpleName() + ".Result";
    /**
     * A behavior subject keeps the last injected dependencies, so subscribers that arrive after
     * injection still get them; getDependencies exposes it read-only through hide().
     */
    io.reactivex.subjects.BehaviorSubject<PromosDependencies> mDependencies = io.reactivex.subjects.BehaviorSubject.create();

    public void injectDependencies(PromosDependencies dependencies) {
        mDependencies.onNext(dependencies);
    }

    protected Observable<PromosDependencies> getDependencies() {
        return mDependencies.hide();
    }

    protected void finishWithResult(int result) {
        Bundle conData = new Bundle();
        conData.putInt(ACTION_KEY, result);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


}
