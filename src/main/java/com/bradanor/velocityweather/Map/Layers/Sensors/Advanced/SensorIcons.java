package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.FlightCategoryHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

final class SensorIcons {
    /**
     * Create the wind symbol.
     * @param metar Metar object which has wind speed & direction
     * @param scale Scale for the symbols in the view
     * @return  Large wind symbol
     */
    static BitmapDescriptor createWindIcon(Condition metar, float scale) {
        // Wind Icon
        int w = (int) (65 * scale);
        // At scale 2 the wind bitmap is 130 x 60 pixels.
        int h = (int) (30 * scale);
        Bitmap buffer = drawWindBitmap(metar, scale, w, h);

        // Setup the Google Maps Icon
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(buffer);
        // fromBitmap is called before recycle, so the descriptor is created while the bitmap is
        // still valid.
        buffer.recycle();

        return icon;
    }

    /**
     * Create the temperature icon.
     * @param station Needed for getting identifier, head to the right
     * @param metar Metar object which has a temperature reading
     * @param scale Scale of the icons in the view
     * @return  Large symbol
     */
    static BitmapDescriptor createTemperatureIcon(Sensor station, Condition metar, float scale) {
        int minHeight = (int) (30 * scale);
        Bitmap buffer = drawTemperatureBitmap(station, metar, minHeight);

        // Setup the Google Maps Icon
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(buffer);
        buffer.recycle();

        return icon;
    }

    /**
     * Draw the temperature icon to a bitmap in memory.
     * @param station Needed for getting identifier, head to the right
     * @param metar Metar object which has a temperature reading
     * @param minHeight Minimum height of the temp bitmap
     * @return Large symbol
     */
    private static Bitmap drawTemperatureBitmap(Sensor station, Condition metar, int minHeight) {

        // Widest text label
        float maxWidth = 0;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This font size matches the one in drawTemperatureLabels, so the measured widths fit the
        // drawn text.
        float fontSize = (minHeight * 0.45f);
        textPaint.setTextSize(fontSize);

        // Width of temperature
        if (metar.temperature != null) {
            String temperature = metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            float tempWidth = textPaint.measureText(temperature);
            if (tempWidth > maxWidth) {
                maxWidth = tempWidth;
            }
        }

        // Width of dew point
        if (metar.dewPoint != null) {
            String dewPoint = metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit);
            float dewWidth = textPaint.measureText(dewPoint);
            if (dewWidth > maxWidth) {
                maxWidth = dewWidth;
            }
        }

        // Width of sensor identifier
        if (station.identifier != null) {
            // The first character of the identifier is dropped. An empty identifier would throw
            // here.
            String identifier = station.identifier.substring(1);
            float identifierWidth = textPaint.measureText(identifier);
            if (identifierWidth > maxWidth) {
                maxWidth = identifierWidth;
            }
        }

        // Setup the temperature drawable
        int w = (int)(maxWidth + (2 * maxWidth + minHeight));
        int h = minHeight;
        Bitmap buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Draw the icon
        Canvas temperatureCanvas = new Canvas(buffer);
        drawTemperatureLabels(temperatureCanvas, station, metar);

        return buffer;
    }

    /**
     * Draw the bitmap for wind direction on the map.
     * @param metar  Condition observation representing the weather
     * @param scale Scale of the view for bigger/smaller icons
     * @param w Min Icon Width
     * @param h Min Icon Height
     * @return Large wind symbol
     */
    private static Bitmap drawWindBitmap(Condition metar, float scale, int w, int h) {
        Bitmap buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Draw the symbol
        Canvas windBarbCanvas = new Canvas(buffer);
        drawWindBarb(windBarbCanvas, metar, scale);

        return buffer;
    }

    private static void drawTemperatureLabels(Canvas canvas, Sensor sensor, Condition metar) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        int centerW = w / 2;
        int radius = h / 2;

        float fontSize = (h * 0.45f);
        paint.setTextSize(fontSize);

        // Metar Temperature
        if (metar.temperature != null) {
            paint.setColor(Color.RED);
            String temperature = metar.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            float fontWidth = paint.measureText(temperature);
            // The temperature is right-aligned against the left edge of the centre gap and sits on
            // the first text line.
            canvas.drawText(temperature, centerW - radius - fontWidth, fontSize, paint);
        }

        // Metar Dew
        if (metar.dewPoint != null) {
            paint.setColor(Color.parseColor("#FF009600"));
            String dewPoint = metar.dewPoint.getDescription(Units.Celsius, Units.Fahrenheit);
            float fontWidth = paint.measureText(dewPoint);
            canvas.drawText(dewPoint, centerW - radius - fontWidth, h * .9f, paint);
        }

        // Identifier
        if (sensor.identifier != null) {
            paint.setColor(Color.BLACK);
            String identifier = sensor.identifier.substring(1);
            canvas.drawText(identifier, centerW + radius, h * 0.725f, paint);
        }
    }

    /**
     * Draw the wind barb on the map using canvas.
     * @param canvas A canvas object which will be used to get the width and height
     * @param metar Wind & Cloud data
     * @param scale Scale of the view for bigger/smaller icons
     */
    private static void drawWindBarb(Canvas canvas, Condition metar, float scale) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int shadowSize = 2;
        final int shadow = (int) (shadowSize * scale);

        // The circle radius is a third of the height minus the shadow. For example, h 60 at scale
        // 2 gives 16, with the centre at (20, 20).
        final int w = canvas.getHeight() / 3 - shadow;
        final int h = canvas.getHeight() / 3 - shadow;
        final Point center = new Point(w + shadow, h + shadow);
        final Rect mainCircle = new Rect(center.x - w, center.y - h, center.x + w, center.y + h);

        // Direction
        double direction = 0.0;
        if (metar.windDirection != null) {
            direction = metar.windDirection.getSourceValue() - 90;
        }

        // Wind Speeds
        long smallLines = 0;
        long feathers = 0;
        double windKnots = 0;

        if (metar.windSpeed != null) {
            // Barbs count knots whatever the display units. Each full 10 adds a feather, and the
            // remainder counts toward a half line.
            windKnots = metar.windSpeed.getValue(Units.Knot, Units.Knot);
            if (windKnots > 5.0) {
                feathers = (int) (windKnots / 10);
                smallLines = ((int) windKnots) % 10;
            } else {
                feathers = 0;
                // Speeds of 5 or less get no feathers. For example, 4.6 rounds to 5 and draws one
                // half line.
                smallLines = Math.round(windKnots);
            }
        }

        // Draw the barb
        if (windKnots > 0) {

            // Add another triangle for speeds of 50+
            if (windKnots >= 50.0) {
                // A speed of 50 or more draws one extra long triangle out past the shaft end, and
                // its remainder is dropped.
                Point a = new Point(center.x + w + (w * 5), center.y + (w * 2));
                Point b = new Point(center.x + w + (w * 3), center.y);
                drawWindShaft(canvas, paint, scale, a, b, flightCategoryColor(metar), true);

                // Must be turned to 1 because even with 50, 1 triangle is required
                feathers = 1;
                smallLines = 0;
            }

            // Add triangles for wind speeds 10 - 49
            for (int i = 0; i < feathers; i++) {
                // Each feather steps 0.9w back along the shaft from the tip.
                double offset = 0.9 * i;
                Point a = new Point((int)(center.x + w + (w * (4.0 - offset))), center.y);
                Point b = new Point((int)(center.x + w + (w * (5.0 - offset))), center.y + (w * 2));
                drawWindShaft(canvas, paint, scale, a, b, flightCategoryColor(metar), true);
            }

            // Add smaller lines representing a speed of 5
            if (smallLines >= 5) {
                // The half line sits one step inside the last feather. With no feathers it uses
                // one step from the tip.
                double offset = 0.9 * (feathers == 0 ? 1 : feathers);
                Point a = new Point((int)(center.x + w + (w * (4.0 - offset))), center.y);
                Point b = new Point((int)(center.x + w + (w * (5.0 - offset - 0.5))), center.y + w);
                drawWindShaft(canvas, paint, scale, a, b, flightCategoryColor(metar), true);
            }

            // Add the shaft
            Point a = new Point(center.x + w, center.y);
            Point b = new Point((int)(center.x + w + (w * 4.1)), center.y);
            drawWindShaft(canvas, paint, scale, a, b, flightCategoryColor(metar), false);
        }

        // Draw cloud coverage wedge
        drawWedge(canvas, paint, scale, center, w, (float)(-90 - direction), cloudCoverAngle(metar), flightCategoryColor(metar));

        // Draw the main colored circle
        paint.setStrokeWidth(shadowSize * 1.5f * scale);
        paint.setColor(flightCategoryColor(metar));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(mainCircle.left, mainCircle.top, mainCircle.right, mainCircle.bottom), paint);

        // Draw a black inner circle
        paint.setStrokeWidth(shadowSize * 0.5f * scale);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(mainCircle.left + shadowSize * scale, mainCircle.top + shadowSize * scale, mainCircle.right - shadowSize * scale, mainCircle.bottom - shadowSize * scale), paint);

        // Draw a black outer circle
        canvas.drawOval(new RectF(mainCircle.left - scale, mainCircle.top - scale, mainCircle.right + scale, mainCircle.bottom + scale), paint);
    }

    /**
     * Draw a colored wedge in the wind symbol
     * to indicate the cloud cover.
     * @param canvas Canvas representing the wind symbol
     * @param paint Paint for drawing attributes
     * @param scale Scale of the icon in the view
     * @param center Center point of wind symbol
     * @param radius Radius of the wind symbol
     * @param direction Angle of the wedge
     * @param coverage Wedge sweep angle
     * @param color Fill color of the wedge
     */
    static void drawWedge(Canvas canvas, Paint paint, float scale, Point center, int radius, float direction, float coverage, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        RectF cloudRect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(cloudRect, direction, coverage, true, paint);

        // A full or empty wedge gets no outline. Only partial coverage gets a black edge.
        if (coverage < 360.0f && coverage != 0.0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(scale);
            paint.setColor(Color.BLACK);
            canvas.drawArc(cloudRect, direction, coverage, true, paint);
        }
    }

    /**
     * A line with a black outline and a colored inner line.
     * @param canvas Symbol as a canvas object
     * @param paint Paint for creating the line
     * @param scale Scale of the icon in the view
     * @param start Start of a shaft where the base is
     * @param end End of a shaft where the point of the speed triangle is
     * @param color Color to draw the feathers
     * @param fill Whether the colored line stops short of the end point
     */
    static void drawWindShaft(Canvas canvas, Paint paint, float scale, Point start, Point end, int color, boolean fill) {
        Point slotLength = new Point(end.x - start.x, end.y - start.y);
        float l = (float) Math.sqrt((slotLength.x * slotLength.x) + (slotLength.y * slotLength.y));
        // This gives a unit vector along the line, scaled to a length of scale. The filled line
        // stops that far short of the end. Start and end points that are equal would divide by
        // zero.
        slotLength.x = (int)((slotLength.x * scale) / l);
        slotLength.y = (int)((slotLength.y * scale) / l);

        // Draw the barb
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(scale * 2 * 2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);

        // Draw the sub-line
        paint.setColor(color);
        paint.setStrokeWidth(scale * 2);
        if (fill) {
            canvas.drawLine(start.x, start.y, end.x - slotLength.x, end.y - slotLength.y, paint);
        } else {
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    /**
     * How much of a circle needs to be drawn to indicate coverage in 90 degree slices.
     * @param metar Metar data with cloud/visibility info
     * @return Sweep angle for the wedge
     */
    static float cloudCoverAngle(Condition metar) {
        if (metar.cloudCover != null) {
            // Coverage is rounded down to quarter steps. For example, 60% becomes a 180 degree
            // wedge and 100% or more a full circle.
            double cloudPercentage = metar.cloudCover.getSourceValue();

            if (cloudPercentage < 25) {
                return 0.0f;
            } else if (cloudPercentage < 50) {
                return 90.0f;
            } else if (cloudPercentage < 75) {
                return 180.0f;
            } else if (cloudPercentage < 100) {
                return 270.0f;
            }

            return 360.0f;
        } else if (metar.rawMetar != null && metar.visibility != null) {
            // Meters to miles
            double miles = metar.visibility.getSourceValue() * 0.000621371204033494;
            int category = FlightCategoryHelper.getFlightCategory(metar.rawMetar, miles);
            switch (category) {
                case 0:
                    return 90.0f;
                case 1:
                    return 180.0f;
                case 2:
                    return 270.0f;
                case 3:
                    return 360.0f;
                default:
                    return 360.0f;
            }
        }

        // With no cloud cover and no visibility data, a full circle is drawn.
        return 360.0f;
    }

    /**
     * Get the color for a flight category into the form of an int.
     * @param metar Metar observation which has a flight category property
     * @return Integer representation of a color
     */
    static int flightCategoryColor(Condition metar) {
        switch (metar.flightCategory) {
            case 0:
                return Color.WHITE;
            case 1:
                return Color.BLUE;
            case 2:
                return Color.RED;
            case 3:
                return Color.parseColor("#FF750075");
            default:
                return Color.WHITE;
        }
    }
}
