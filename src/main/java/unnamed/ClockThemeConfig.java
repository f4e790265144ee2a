package unnamed;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme description for the clock: nested style objects plus flat font, size, margin and format
 * values. Every nested object is non-null once construction finishes.
 */
public class ClockThemeConfig extends ConfigBase {
    public ThemeStyle themeStyle;
    public LayoutSettings layoutStyle;
    public ButtonLayout textStyle;
    public ShadowStyle shadowStyle;
    public LabelStyle labelStyle;
    public ThemeColors colors;

    public String tickSound;
    public String titleFont;
    public String subtitleFont;
    public String timeFont;
    public String dateFont;
    public String amPmFont;
    public int timeSize;
    public int dateSize;
    public int amPmSize;
    public int titleSize;
    public int subtitleSize;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public String timeFormat;
    public String dateFormat;
    public int iconSize;
    public int alpha;
    public String iconName;
    public String backgroundImage;
    public String backgroundColorName;
    public String ringtoneUri;
    public String textColorName;

    public ClockThemeConfig() {
        // Must run from the constructor, because the style classes are inner classes and need this
        // instance as their enclosing object.
        initStyles();
    }

    private void initStyles() {
        this.themeStyle = new ThemeStyle();
        // Points start as an empty list, so callers can iterate or add without a null check. The
        // filter holders stay null until assigned.
        this.themeStyle.points = new ArrayList<>();
        this.layoutStyle = new LayoutSettings();
        this.textStyle = new ButtonLayout();
        this.shadowStyle = new ShadowStyle();
        this.labelStyle = new LabelStyle();
        // ThemeColors reads app resources, so building a config requires MainApp's instance to
        // exist already.
        this.colors = new ThemeColors();
    }

    /**
     * Static, so holders can be created without a config instance.
     */
    public static class ColorFilterHolder {
        private PorterDuffColorFilter filter;
        public float brightness;
        public float hue;
        public float saturation;
        public int color;

        /**
         * Returns null when color is 0, meaning no tint. Any other value returns one filter, built
         * on first use and reused on later calls. Brightness, hue and saturation are not read
         * here.
         */
        public ColorFilter getColorFilter() {
            if (this.color == 0) {
                return null;
            }
            if (this.filter == null) {
                // SRC_ATOP with opaque white paints only over already drawn pixels and keeps their
                // alpha, so transparent areas stay transparent.
                this.filter = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
            }
            return this.filter;
        }
    }

    /**
     * Inner class: instances need an enclosing ClockThemeConfig. The textStyle field holds one.
     */
    public class ButtonLayout {
        public String labelText;
        public String iconName;
        public String action;
        public int left;
        public int top;
        public int width;
        public int height;
        public String gravityName;
        public int spacing;
        public int rows;
        public int columns;
    }

    public class ShadowStyle {
        public int radius;
        public String colorName;
        public int dx;
        public int dy;
        public String style;
    }

    /**
     * Static, so points can be created on their own. kind starts at 0.
     */
    public static class PointStyle {
        public float x;
        public String text;
        public float radius;
        public int kind;
        public float y;

        public PointStyle() {
            this.kind = 0;
        }
    }

    public class LabelStyle {
        public String colorName;
        public String alignName;
        public String align;
        public String fontFamily;
        public int size;
        public String color;
        public String backgroundName;
        public String background;
    }

    public class ThemeStyle {
        public String name;
        public String label;
        public boolean enabled;
        public float width;
        public float padding;
        public float height;
        public float margin;
        public float alpha;
        public float scale;
        public String unit;
        public String fontFamily;
        public String iconUrl;
        public List<PointStyle> points;
        public ColorFilterHolder primaryFilter;
        public ColorFilterHolder secondaryFilter;
        public ColorFilterHolder tertiaryFilter;
        public ColorFilterHolder quaternaryFilter;
        public String fillName;
        public ColorFilterHolder quinaryFilter;
        public ColorFilterHolder senaryFilter;
        public ColorFilterHolder septenaryFilter;
        public String strokeName;
        public String textColorName;
        public String shadowColor;
        public String shadowName;
        public String accentName;
        public String accentColor;
        public String tintName;
        public String tintColor;
        public String highlightName;
        public String highlightColor;
        public String strokeColor;
        public String dividerName;
        public String dividerColor;
        public String outlineName;
        public String outlineColor;
        public String glowName;
        public String glowColor;
        public String bgName;
        public String bgImage;
        public String color;
        public String background;
    }

    public class LayoutSettings {
        public String widthUnit;
        public String paddingUnit;
        public int padding;
        public int rotation;
        public String spacingName;
        public int height;
        public String marginName;
        public String rotationUnit;
        public String columnsName;
        public String lineSpacingUnit;
        public String columnsUnit;
        public String rotationName;
        public String spacingUnit;
        public String lineSpacingName;
        public String gravityName;
        public int rows;
        public String rowsUnit;
        public String blurUnit;
        public String rowsName;
        public String blurName;
        public int spacing;
        public String gravityDesc;
        public String widthDescription;
        public int columns;
        public String marginUnit;
        public String opacityUnit;
        public String opacityName;
        public int border;
        public float scale;
        public int width;
        public int lineSpacing;
        public String borderUnit;
        public String borderName;
        public int margin;
        public String paddingName;
        public int blurRadius;
        public int opacity;
        public int zIndex;
        public String zIndexUnit;
        public String zIndexName;
        public int borderWidth;
        public String name;

        public LayoutSettings() {
        }
    }

    /**
     * Defaults come from resources. Text, title and subtitle share R.color.dy, accent uses
     * R.color.an and background uses R.color.ai.
     */
    public class ThemeColors {
        public int backgroundColor;

        public int textColor;
        public int titleColor;
        public int subtitleColor;
        public int accentColor;

        public String tag;
        public String label;
        public String name;
        public ThemeColors() {
            Resources r = MainApp.getInstance().getApplicationContext().getResources();
            textColor = r.getColor(R.color.dy);
            titleColor = r.getColor(R.color.dy);
            subtitleColor = r.getColor(R.color.dy);
            accentColor = r.getColor(R.color.an);
            backgroundColor = r.getColor(R.color.ai);
        }
    }
}
