/*
 * Registers one view manager with React Native and no native modules. For each "RNCardView"
 * element the manager creates an androidx CardView and applies three props to it. Radius and
 * elevation arrive in dp and are converted to pixels with PixelUtil before they reach the card.
 * The colour is passed to the card unchanged.
 */
package com.elrinix.planningcenteronline.views.reactnativecardview;

import android.graphics.Color;

import androidx.cardview.widget.CardView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.List;

/**
 * Exposes a native card view to React Native as "RNCardView" (corner radius, elevation and
 * background colour as props).
 */
public class RNCardViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The empty list means JavaScript can use only the view, with no callable module.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNCardViewManager());
    }

    public static class RNCardViewManager extends ViewGroupManager<CardView> {

        @Override
        public String getName() {
            // JavaScript has to use this exact name to reach this manager.
            return "RNCardView";
        }

        @Override
        protected CardView createViewInstance(ThemedReactContext reactContext) {
            return new CardView(reactContext);
        }

        /**
         * React Native applies defaultFloat when the prop is unset or removed, which gives a
         * square card.
         */
        @ReactProp(name = "cornerRadius", defaultFloat = 0f)
        public void setCornerRadius(CardView view, float cornerRadius) {
            view.setRadius(PixelUtil.toPixelFromDIP(cornerRadius));
        }

        @ReactProp(name = "cardElevation", defaultFloat = 0f)
        public void setCardElevation(CardView view, float elevation) {
            view.setCardElevation(PixelUtil.toPixelFromDIP(elevation));
        }

        /**
         * customType "Color" has React Native turn the JavaScript colour into an ARGB int. A card
         * with no colour prop is white.
         */
        @ReactProp(name = "backgroundColor", customType = "Color", defaultInt = Color.WHITE)
        public void setBackgroundColor(CardView view, int color) {
            view.setCardBackgroundColor(color);
        }
    }
}
