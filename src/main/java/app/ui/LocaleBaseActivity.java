/*
 * Makes every subclass start in the language stored under app_language, default en, by wrapping
 * the base context with Helpers.applyLanguage before the activity attaches it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Helpers;

public abstract class LocaleBaseActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context base) {
        SharedPreferences prefs = base.getSharedPreferences("dratelin_locale", Context.MODE_PRIVATE);
        String lang = prefs.getString("app_language", "en");
        if (lang.equals("system")) lang = "en"; // fallback for system
        super.attachBaseContext(Helpers.applyLanguage(base, lang));
    }
}
