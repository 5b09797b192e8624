package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The station plot's wind barb counts knots, whatever units the wind comes in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindBarbRulesTest {

    /** The barb's picture as the wind icon draws it, before the icon recycles it. */
    private static Bitmap barb(double speed, String units) throws Exception {
        Condition metar = Condition.builder(DataValue.build(20, "C")).windSpeed(DataValue.build(speed, units)).build();
        Method draw = SensorIcons.class.getDeclaredMethod("drawWindBitmap", Condition.class, float.class, int.class, int.class);
        draw.setAccessible(true);
        return (Bitmap) draw.invoke(null, metar, 1f, 65, 30);
    }

    @Test
    public void barbsCountKnotsWhateverTheUnits() throws Exception {
        // 8 and 9 kt are both one half line (as km/h or mph, 9 kt would pass 10 and draw a feather).
        assertTrue(barb(9, "kt").sameAs(barb(8, "kt")));
        assertTrue(barb(9, "kt").sameAs(barb(16.668, "km/h")));
        // 19 kt adds a feather.
        assertFalse(barb(9, "kt").sameAs(barb(19, "kt")));
    }
}
