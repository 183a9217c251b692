package com.elrinix.pco.authorization.oauth20;

import androidx.appcompat.app.AppCompatActivity;

public abstract class OAuth20AuthorizationActivity extends AppCompatActivity {
}
