/*
 * An immutable storm-cell record built through a Builder that requires the coordinate, an
 * identifier and a type label. When the speed is positive and a heading is present, the
 * constructor also builds a Fan: the projected map geometry made of a cone polygon, an arrow and a
 * bounding box. That geometry is computed by stepping along the sphere from the storm's position
 * for the distance covered at the given speed in one hour. getTitle and
 * getWindDirectionDescription turn the heading, speed, identifier and type into display text.
 * Equality covers every stored field except the derived fan.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("unused")
public final class StormVector extends APIModel {

    /**
     * Type labels that a storm can carry; getTitle shows both tornado labels as plain "Tornado".
     */
    public static final String NWSHAIL = "NWS Hail";
    public static final String TVS = "TVS";
    public static final String SEVEREHAIL = "Severe Hail";
    public static final String HAIL = "Hail";
    public static final String EXTREMEHAIL = "Extreme Hail";
    public static final String TORNADOHIGH = "Tornado High";
    public static final String TORNADOLOW = "Tornado Low";
    public static final String HIGHWINDS = "High winds";
    public static final String STORM = "Storm";
    public static final String MESO = "MESO";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final String identifier;

    @Nullable
    public final DataValue speed;

    @Nullable
    public final DataValue heading;

    @Nullable
    public final DataValue maxReflectivity;

    @Nullable
    public final DataValue height;

    @Nullable
    public final DataValue vil;

    @Nullable
    public final DataValue top;

    /**
     * A primitive, so the annotation cannot make it null; a builder that never sets it leaves 0.0.
     */
    @Nullable
    public final double bti;

    @Nullable
    public final DataValue hail;

    @Nullable
    public final DataValue severeHail;

    @Nullable
    public final DataValue hailSize;

    @Nullable
    public final DataValue shearRate;

    @NonNull
    public final String type;

    @Nullable
    public final Date issueTime;

    /**
     * Non-null only when speed is present and positive and heading is present; callers that draw
     * the fan must handle null.
     */
    @Nullable
    public final StormVector.Fan fan;

    private StormVector(Builder builder) {
        this.coordinate = builder.coordinate;
        this.identifier = builder.identifier;
        this.speed = builder.speed;
        this.heading = builder.heading;
        this.maxReflectivity = builder.maxReflectivity;
        this.height = builder.height;
        this.vil = builder.vil;
        this.top = builder.top;
        this.bti = builder.bti;
        this.hail = builder.hail;
        this.severeHail = builder.severeHail;
        this.hailSize = builder.hailSize;
        this.shearRate = builder.shearRate;
        this.type = builder.type;
        this.issueTime = builder.issueTime;

        // The fan is built last because Fan.computeBounds reads this storm's speed and heading
        // through the outer instance, so both must already be assigned. A zero or negative speed
        // gives no fan.
        if (speed != null && speed.getSourceValue() > 0 && heading != null) {
            fan = new Fan(this.coordinate, speed, heading);
        } else {
            fan = null;
        }
    }

    /**
     * Returns a 16-point compass label for the heading turned by 180 degrees, with "N" when there
     * is no heading. The sum is truncated to an int before taking the remainder.
     */
    public String getWindDirectionDescription() {
        if (this.heading == null) {
            return "N";
        }

        // This gives us the wind heading vs the storm heading
        double angle = (int)(this.heading.getSourceValue() + 180) % 360;

        // Each band is 22.5 degrees wide. A heading of 45.7 gives (int)225.7 = 225, which falls in
        // 213.75–236.25 and returns "SW". A negative sum keeps its sign under %, so a heading of
        // -200 gives -20 and falls through to "N".
        if (angle >= 326.25 && angle < 348.74) {
            return "NNW";
        } else if (angle >= 303.75 && angle < 326.25) {
            return "NW";
        } else if (angle >= 281.25 && angle < 303.75) {
            return "WNW";
        } else if (angle >= 258.75 && angle < 281.25) {
            return "W";
        } else if (angle >= 236.25 && angle < 258.75) {
            return "WSW";
        } else if (angle >= 213.75 && angle < 236.25) {
            return "SW";
        } else if (angle >= 191.25 && angle < 213.75) {
            return "SSW";
        } else if (angle >= 168.75 && angle < 191.25) {
            return "S";
        } else if (angle >= 146.25 && angle < 168.75) {
            return "SSE";
        } else if (angle >= 123.75 && angle < 146.25) {
            return "SE";
        } else if (angle >= 101.25 && angle < 123.75) {
            return "ESE";
        } else if (angle >= 78.75 && angle < 101.25) {
            return "E";
        } else if (angle >= 56.25 && angle < 78.75) {
            return "ENE";
        } else if (angle >= 33.75 && angle < 56.25) {
            return "NE";
        } else if (angle >= 11.25 && angle < 33.75) {
            return "NNE";
        } else {
            // Catches everything that no band above matched: below 11.25, 348.74 and over, and
            // negative angles.
            return "N";
        }

    }

    /**
     * Builds text of the form: type, quoted two-character tag, then direction and speed. With no
     * speed, or a source value of 0, the speed part stays "New".
     */
    public String getTitle() {
        String speedMPHTitle = "New";

        if ((speed != null) && (speed.getSourceValue() != 0)) {
            try {
                // Rounds the converted speed to a whole number, for example "SW-35".
                speedMPHTitle = String.format(Locale.US, "%s-%.0f", getWindDirectionDescription(),
                        speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
            }
            catch (Exception e) {
                // If the conversion throws, the source value is turned into miles per hour
                // directly, as source × 3600 × 0.000621371192. A source of 10 gives 22.37, which
                // is truncated to 22, giving "SW-22".
                int iMiles = (int)(speed.getSourceValue() * 60 * 60 * 0.000621371192);
                speedMPHTitle = String.format("%s-%s", getWindDirectionDescription(), iMiles);
                e.printStackTrace();
            }
        }

        // The identifier must be at least 6 characters long, or substring throws
        // StringIndexOutOfBoundsException. Characters 4 and 5 are taken and upper-cased, so
        // "abcdx7yz" yields "X7".
        String number = identifier.substring(4, 6).toUpperCase();

        String text = type;
        if (TORNADOHIGH.equals(text) || TORNADOLOW.equals(text)) {
            text = "Tornado";
        }

        // For type "Tornado Low", tag "X7" and speed text "SW-35" the result is: Tornado "X7"
        // SW-35.
        return String.format("%s \"%s\" %s", text, number, speedMPHTitle);
    }

    /**
     * A non-static inner class, so every Fan keeps a reference to its StormVector and reads its
     * speed and heading in computeBounds.
     */
    public class Fan {

        @NonNull
        public final LatLng fromPoint;

        @NonNull
        public final LatLng toPoint;

        @NonNull
        public final LatLng leftConePoint;

        @NonNull
        public final LatLng rightConePoint;

        @NonNull
        public final List<LatLng> polygonPoints;

        @NonNull
        public final List<LatLng> arrowPoints;

        @NonNull
        public final LatLngBounds bounds;

        /**
         * Every point is projected from the coordinate over speed × 3600 / 1000. destinationPoint
         * divides that by a 6371 km radius, so the value is treated as kilometres. The fan's
         * centre line points along heading minus 180; with heading 90 that is 270, and the cone
         * edges are at 240 and 300.
         */
        public Fan(@NonNull LatLng coordinate, @NonNull DataValue speed, @NonNull DataValue heading) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            Preconditions.checkNotNull(speed, "speed cannot be null");
            Preconditions.checkNotNull(heading, "heading cannot be null");

            this.fromPoint = coordinate;
            this.toPoint = destinationPoint(coordinate, speed.getSourceValue() * 3600 / 1000, heading.getSourceValue() - 180);
            this.leftConePoint = destinationPoint(coordinate, speed.getSourceValue() * 3600 / 1000, heading.getSourceValue() - 180 - 30);
            this.rightConePoint = destinationPoint(coordinate, speed.getSourceValue() * 3600 / 1000, heading.getSourceValue() - 180 + 30);
            // Must come after toPoint and both cone points are assigned, because
            // buildPolygonPoints reads those fields; arrowPoints likewise needs toPoint.
            this.polygonPoints = Collections.unmodifiableList(buildPolygonPoints(this.fromPoint, speed.getSourceValue() * 3600 / 1000, heading.getSourceValue() - 180));
            this.arrowPoints = Collections.unmodifiableList(buildArrowPoints(this.fromPoint, this.toPoint, speed.getSourceValue() * 3600 / 1000, heading.getSourceValue()));
            // Computed last because it reads the four point fields assigned above.
            this.bounds = computeBounds();
        }

        /**
         * Returns a closed ring from the origin through the left edge, the arc points at -20 and
         * -10, the tip, +10 and +20, the right edge, and back to the origin. The first and last
         * entries are equal, which closes the ring.
         */
        private List<LatLng> buildPolygonPoints(LatLng point, double distance, double heading) {
            List<LatLng> points = new ArrayList<>();

            points.add(point);
            points.add(this.leftConePoint);
            points.add(destinationPoint(point, distance, heading - 20));
            points.add(destinationPoint(point, distance, heading - 10));
            points.add(this.toPoint);
            points.add(destinationPoint(point, distance, heading + 10));
            points.add(destinationPoint(point, distance, heading + 20));
            points.add(this.rightConePoint);
            points.add(point);

            return points;
        }

        /**
         * Steps a given distance in kilometres along a bearing given in degrees on a sphere, using
         * the standard great-circle destination formula. d is the angular distance in radians.
         */
        private LatLng destinationPoint(LatLng point, double distance, double heading) {
            double earthRadius = 6371.0f;
            double d = distance / earthRadius;
            // A bearing of exactly 180 is replaced by 180.1f (about 180.1) before conversion; any
            // other bearing is used unchanged.
            if (heading == 180) {
                heading = 180.1f;
            }

            double b = toRadians(heading);

            double lat1 = toRadians(point.latitude);
            double lon1 = toRadians(point.longitude);

            double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
            double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
            // Brings the longitude back into [-π, π]. For example, 3.5 rad becomes 12.925 after
            // adding 3π; its IEEE remainder by 2π is 0.358, and subtracting π gives -2.783, which
            // equals 3.5 − 2π.
            lon2 = Math.IEEEremainder(lon2 + 3 * Math.PI, 2 * Math.PI) - Math.PI;

            return new LatLng(toDegrees(lat2), toDegrees(lon2));
        }

        /**
         * Builds a polyline: the shaft from start to end, then a barb on each side of the tip. The
         * path returns to the tip between the barbs, so one unbroken line draws the whole arrow.
         */
        private List<LatLng> buildArrowPoints(LatLng start, LatLng end, double distance, double heading) {
            List<LatLng> points = new ArrayList<>();

            points.add(start);
            points.add(end);

            // Each barb is one tenth of the shaft length and points 30 degrees either side of the
            // raw heading. The raw heading is used here, not heading minus 180.
            distance /= 10;

            points.add(destinationPoint(end, distance, heading - 30));
            points.add(end);
            points.add(destinationPoint(end, distance, heading + 30));

            return points;
        }

        /**
         * The start values are set so that the first real point replaces them. Only the origin,
         * the tip and the two cone points are folded in; the ±10 and ±20 arc points are not.
         */
        private LatLngBounds computeBounds() {
            double minLat = 90;
            double minLon = 179.99;
            double maxLat = -90;
            double maxLon = -180;

            // The guard reads the outer storm's speed and heading, not the constructor's
            // arguments. If it trips, the box runs from (90, 179.99) to (-90, -180) and spans no
            // real points.
            if (StormVector.this.speed == null || !(StormVector.this.speed.getSourceValue() > 0) || heading == null) {
                return new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
            }

            // Each block widens the box to take in one point. Longitudes are compared as plain
            // numbers, so a fan that crosses ±180 gets a box spanning almost the whole range.
            minLat = Math.min(minLat, this.fromPoint.latitude);
            minLon = Math.min(minLon, this.fromPoint.longitude);
            maxLat = Math.max(maxLat, this.fromPoint.latitude);
            maxLon = Math.max(maxLon, this.fromPoint.longitude);

            minLat = Math.min(minLat, this.toPoint.latitude);
            minLon = Math.min(minLon, this.toPoint.longitude);
            maxLat = Math.max(maxLat, this.toPoint.latitude);
            maxLon = Math.max(maxLon, this.toPoint.longitude);

            minLat = Math.min(minLat, this.leftConePoint.latitude);
            minLon = Math.min(minLon, this.leftConePoint.longitude);
            maxLat = Math.max(maxLat, this.leftConePoint.latitude);
            maxLon = Math.max(maxLon, this.leftConePoint.longitude);

            minLat = Math.min(minLat, this.rightConePoint.latitude);
            minLon = Math.min(minLon, this.rightConePoint.longitude);
            maxLat = Math.max(maxLat, this.rightConePoint.latitude);
            maxLon = Math.max(maxLon, this.rightConePoint.longitude);

            return new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }

        /**
         * Local degree and radian conversions, equivalent to multiplying by π/180 and by 180/π.
         */
        private double toRadians(double degrees) {
            return degrees * (Math.PI / 180);
        }

        private double toDegrees(double rad) {
            return rad * (180 / Math.PI);
        }
    }

    /**
     * The three required values are checked when the builder is created; everything else is
     * optional and defaults to null, or to 0.0 for bti.
     */
    public static Builder builder(@NonNull LatLng coordinate, @NonNull String id, @NonNull String type) {
        return new Builder(coordinate, id, type);
    }

    public static final class Builder {

        private final LatLng coordinate;

        private String identifier;

        private DataValue speed;

        private DataValue heading;

        private DataValue maxReflectivity;

        private DataValue height;

        private DataValue vil;

        private DataValue top;

        private double bti;

        private DataValue hail;

        private DataValue severeHail;

        private DataValue hailSize;

        private DataValue shearRate;

        private String type;

        private Date issueTime;

        /**
         * Fails at once on a null coordinate, identifier or type, so a built StormVector never
         * holds null for these three.
         */
        private Builder(@NonNull LatLng coordinate, @NonNull String id, @NonNull String type) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.identifier = Preconditions.checkNotNull(id, "identifier cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        /**
         * Each setter overwrites any earlier value and returns the builder for chaining. Speed and
         * heading also decide whether build() produces a fan.
         */
        public Builder speed(DataValue speed) {
            this.speed = speed;
            return this;
        }

        public Builder heading(DataValue heading) {
            this.heading = heading;
            return this;
        }

        public Builder maxReflectivity(DataValue maxReflectivity) {
            this.maxReflectivity = maxReflectivity;
            return this;
        }

        public Builder height(DataValue height) {
            this.height = height;
            return this;
        }

        public Builder vil(DataValue vil) {
            this.vil = vil;
            return this;
        }

        public Builder top(DataValue top) {
            this.top = top;
            return this;
        }

        public Builder bti(double bti) {
            this.bti = bti;
            return this;
        }

        public Builder hail(DataValue hail) {
            this.hail = hail;
            return this;
        }

        public Builder severeHail(DataValue severeHail) {
            this.severeHail = severeHail;
            return this;
        }

        public Builder hailSize(DataValue hailSize) {
            this.hailSize = hailSize;
            return this;
        }

        public Builder shearRate(DataValue shearRate) {
            this.shearRate = shearRate;
            return this;
        }

        public Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        /**
         * Each call builds a new StormVector and recomputes its fan from the values set so far.
         */
        public StormVector build() {
            return new StormVector(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StormVector that = (StormVector) o;

        // The fan is left out because it is derived entirely from the coordinate, speed and
        // heading, which are compared here. bti is boxed to Double, so NaN equals NaN.
        return Objects.equals(this.identifier, that.identifier) &&
                Objects.equals(this.coordinate, that.coordinate) &&
                Objects.equals(this.speed, that.speed) &&
                Objects.equals(this.heading, that.heading) &&
                Objects.equals(this.maxReflectivity, that.maxReflectivity) &&
                Objects.equals(this.height, that.height) &&
                Objects.equals(this.vil, that.vil) &&
                Objects.equals(this.top, that.top) &&
                Objects.equals(this.bti, that.bti) &&
                Objects.equals(this.hail, that.hail) &&
                Objects.equals(this.severeHail, that.severeHail) &&
                Objects.equals(this.hailSize, that.hailSize) &&
                Objects.equals(this.shearRate, that.shearRate) &&
                Objects.equals(this.type, that.type) &&
                Objects.equals(this.issueTime, that.issueTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same fifteen fields that equals compares, leaving out the derived fan.
        return Objects.hash(
                identifier,
                coordinate,
                speed,
                heading,
                maxReflectivity,
                height,
                vil,
                top,
                bti,
                hail,
                severeHail,
                hailSize,
                shearRate,
                type,
                issueTime
        );
    }
}
