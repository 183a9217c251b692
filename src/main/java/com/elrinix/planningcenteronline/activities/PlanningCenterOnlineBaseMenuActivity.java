package com.elrinix.planningcenteronline.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PlanningCenterOnlineBaseMenuActivity extends AppCompatActivity {
}
