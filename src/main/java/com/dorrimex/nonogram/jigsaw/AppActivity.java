/*
 * Entry activity that forces a list of adapter classes to load before the inherited onCreate, so
 * any static registration in them has already run.
 */
package com.dorrimex.nonogram.jigsaw;

import android.os.Bundle;

import com.dorrimex.MOMActivity;

public class AppActivity extends MOMActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so registration is finished before any superclass setup.
    loadAll();
    super.onCreate(savedInstanceState);
  }

  private static void load(Class<?> klass) {
    try {
      // Class.forName with a name initializes the class and runs its static blocks, which merely
      // naming the class literal does not.
      Class.forName(klass.getName());
    } catch (ClassNotFoundException ignore) {
    }
  }

  public static void loadAll() {
    load(com.dorrimex.ad.adapter.AdMobAdapter.class);
    load(com.dorrimex.analytics.adapter.FacebookAdapter.class);
    load(com.dorrimex.analytics.adapter.GoogleAdapter.class);
    load(com.dorrimex.analytics.adapter.SolarEngineAdapter.class);
    load(com.dorrimex.analytics.adapter.ThinkingDataAdapter.class);
    load(com.dorrimex.analytics.adapter.AdjustAdapter.class);
    load(com.dorrimex.config.adapter.GoogleAdapter.class);
    load(com.dorrimex.sns.adapter.FacebookAdapter.class);
    load(com.dorrimex.sns.adapter.GoogleAdapter.class);
    load(com.dorrimex.storage.adapter.GoogleAdapter.class);
  }

}
