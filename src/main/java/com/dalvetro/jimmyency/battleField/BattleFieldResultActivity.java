/*
 * Shows the battle result screen by loading its layout; beyond setting that view it keeps no state
 * and handles no input.
 */
package com.dalvetro.jimmyency.battleField;

import android.os.Bundle;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;

public class BattleFieldResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_field_result);
    }
}
