/*
 * Reads a skin description in XML into a ClockStyle. loadSkin opens skin.xml for a theme id
 * through ThemeAssets, falls back to the copy in the app's assets, wraps the stream in a pull
 * parser and hands it to parseSkin. parseSkin walks the document, sets the style's version fields
 * and, on each RootLayout tag, fills the ClockThemeConfig returned by style.getConfig().
 * parseRootLayout sends each known child start tag to a section parser. Only parseRootLayout and
 * parseClockPlate move the parser forward, stopping at their own end tag; every other section
 * parser reads only the current tag's attributes and leaves the position for the calling loop.
 * Parse errors are logged, not thrown, so a style can come back only partly filled.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinXmlParser {
    /**
     * Factory hook that subclasses can override to supply their own ClockStyle; loadSkin treats a
     * null return as a signal to stop, closing the stream and returning null without parsing.
     */
    protected ClockStyle newStyle(String id) {
        return new ClockStyle(id);
    }
    /**
     * Returns null when createParser yields null or newStyle returns null. Otherwise it returns
     * the style even if parsing stopped early, because parseSkin swallows its exceptions. The
     * mapping of "default" happens before both the lookup and newStyle, so the returned style
     * carries the package name as its id. A null id throws at the equals call.
     */
    public ClockStyle loadSkin(Context context, String id) {
        InputStream streamxml = null;
        ClockStyle style = null;
        // the built-in skin is looked up under the app's package name
        if(id.equals("default"))
            id = "clock.alarm.digitalclock";
        // openFile can return null, which is what triggers the asset fallback below.
        streamxml = ThemeAssets.openFile(context, id, "skin.xml");
        // fall back to the skin bundled in the app's assets
        if(streamxml == null && context != null) {
            // Resources.NotFoundException is unchecked and is caught separately from IOException;
            // both leave streamxml null and are only logged.
            try {
                streamxml = context.getResources().getAssets().open("skin.xml");
            } catch(Resources.NotFoundException e) {
                DebugLog.error("SkinXmlParser", "handleSkinXml NotFoundException", e);
            } catch(IOException e) {
                DebugLog.error("SkinXmlParser", "handleSkinXml IOException", e);
            }
        }
        // Whether any parsing happens depends only on createParser returning a parser; the reader
        // is built whatever streamxml holds.
        XmlPullParser xpp = ThemeAssets.createParser(new StreamUtils.StreamReader(streamxml));
        if(xpp != null) {
            style = newStyle(id);
            if(style == null) {
                // The early return must close the stream itself, since it skips the close block
                // further down.
                StreamUtils.closeQuietly(streamxml);
                return style;
            }
            parseSkin(xpp, style);
        }
        // This close covers both the parsed and the unparsed paths; a failure to close is ignored
        // because the style is already complete by then.
        if(streamxml != null) {
            try {
                streamxml.close();
            } catch(IOException e) {
            }
        }
        return style;
    }
    
    /**
     * Starts from the parser's current event rather than rewinding, so the caller decides where
     * reading begins. It returns without effect when the parser or the style is null. Every
     * START_TAG at any depth is checked, so a Skin tag is honoured wherever it appears.
     */
    public void parseSkin(XmlPullParser parser, ClockStyle style) {
        if(parser == null || style == null || !(style instanceof ClockStyle)) {
            return;
        }
        try {
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if(event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // If the document holds several Skin or RootLayout tags, each one writes into
                    // the same style and config, and the last values win.
                    if(name.equals("Skin")) {
                        // A missing or non-numeric version reads as 0, and the RootLayout that
                        // follows is still read.
                        style.version = UriUtils.getFloat(parser.getAttributeValue(null, "version"));
                        style.versionCode = UriUtils.getInt(parser.getAttributeValue(null, "vercode"));
                    } else if(name.equals("RootLayout")) {
                        // parseRootLayout returns with the parser on RootLayout's END_TAG, so the
                        // for loop's next() resumes right after that section and never sees its
                        // children as top-level tags.
                        parseRootLayout(parser, style.getConfig());
                    }
                }
            }
        } catch(XmlPullParserException e) {
            DebugLog.error("SkinXmlParser", "", e);
        } catch(IOException e) {
            DebugLog.error("SkinXmlParser", "", e);
        } catch(Exception e) {
            // The broad catch means any runtime exception thrown by a section parser ends parsing
            // at that point; fields assigned before the failure are kept.
            DebugLog.error("SkinXmlParser", "", e);
        }
    }
    
    /**
     * Precondition: the parser sits on the RootLayout START_TAG. The root attributes are read
     * first and the section name is captured before next(), because after advancing the parser no
     * longer reports this tag's name or attributes.
     */
    private void parseRootLayout(XmlPullParser parser, ClockThemeConfig config) throws XmlPullParserException, IOException {
        parseRootAttributes(parser, config);
        String sectionName = parser.getName();
        int event = parser.next();
        while(XmlPullParser.END_DOCUMENT != event) {
            // getName is null for text events, but name is only compared in the END_TAG and
            // START_TAG branches, where a name is present.
            String name = parser.getName();
            if(XmlPullParser.END_TAG == event) {
                // Matching is by name only, not by depth, so a nested element that is also named
                // RootLayout ends this loop at its own end tag.
                if(name.equals(sectionName)) {
                    break;
                }
            } else if(XmlPullParser.START_TAG == event) {
                if(name.equals("ClockPlate")) {
                    // parseClockPlate consumes everything up to the ClockPlate end tag. The other
                    // section parsers below read attributes only, so any children of those
                    // sections come back through this loop and are ignored unless their names
                    // appear in this list.
                    parseClockPlate(parser, config.clockPlate);
                } else if(name.equals("Scene")) {
                    parseCalendarScene(parser, config.calendarScene);
                } else if(name.equals("TimerView")) {
                    parseTimerView(parser, config.timerView);
                } else if(name.equals("CommonView")) {
                    parseCommonView(parser, config.commonView);
                } else if(name.equals("MenuLayout")) {
                    parseMenuLayout(parser, config.menuLayout);
                } else if(name.equals("CalendarLayout")) {
                    parseCalendarLayout(parser, config.calendarLayout);
                }
            }
            event = parser.next();
        }
    }
    
    /**
     * Every field is assigned whether or not its attribute is present, so a second RootLayout
     * replaces the earlier values instead of merging with them.
     */
    private void parseRootAttributes(XmlPullParser parser, ClockThemeConfig config) {
        config.floatIcon = UriUtils.getString(parser.getAttributeValue(null, "icfloat"));
        config.plusIcon = UriUtils.getString(parser.getAttributeValue(null, "icplus"));
        config.offIcon = UriUtils.getString(parser.getAttributeValue(null, "icoff"));
        config.onIcon = UriUtils.getString(parser.getAttributeValue(null, "icon"));
        config.bellIcon = UriUtils.getString(parser.getAttributeValue(null, "icbell"));
        config.navAlarmIcon = UriUtils.getString(parser.getAttributeValue(null, "navalarm"));
        config.navCalendarIcon = UriUtils.getString(parser.getAttributeValue(null, "navcalen"));
        config.navSceneIcon = UriUtils.getString(parser.getAttributeValue(null, "navscene"));
        config.menuIcon = UriUtils.getString(parser.getAttributeValue(null, "icmenu"));
        config.tipTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tctip"));
        config.primaryTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcfirst"));
        config.secondaryTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcsec"));
        config.focusTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcnavFocus"));
        config.unfocusTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcunfocus"));
        // Attribute names are matched exactly as written in the skin file, e.g. "cms" fills
        // backgroundColor and "cps" fills effectColor.
        config.backgroundColor = UriUtils.getColor(parser.getAttributeValue(null, "cms"));
        config.effectColor = UriUtils.getColor(parser.getAttributeValue(null, "cps"));
        config.dividerColor = UriUtils.getColor(parser.getAttributeValue(null, "cdiv"));
        config.lineColor = UriUtils.getColor(parser.getAttributeValue(null, "cnl"));
        config.tipColor = UriUtils.getColor(parser.getAttributeValue(null, "ctip"));
        config.addCalendarIcon = UriUtils.getString(parser.getAttributeValue(null, "icaddcal"));
        config.tipBackground = UriUtils.getString(parser.getAttributeValue(null, "bgtip"));
        config.tipIcon = UriUtils.getString(parser.getAttributeValue(null, "ictip"));
        config.toastBackground = UriUtils.getString(parser.getAttributeValue(null, "mstip"));
    }
    
    /**
     * Same loop shape as parseRootLayout, ending at the ClockPlate end tag. Any tag with one of
     * these names counts, at any depth inside the plate.
     */
    private void parseClockPlate(XmlPullParser parser, ClockThemeConfig.ClockPlate clockPlate) throws XmlPullParserException, IOException {
        parseClockPlateAttributes(parser, clockPlate);
        String sectionName = parser.getName();
        int event = parser.next();
        while(XmlPullParser.END_DOCUMENT != event) {
            String name = parser.getName();
            if(XmlPullParser.END_TAG == event) {
                if(name.equals(sectionName)) {
                    break;
                }
            } else if(XmlPullParser.START_TAG == event) {
                if(name.equals("Wheel")) {
                    // Wheels are appended in document order and the list is never cleared here, so
                    // two ClockPlate sections in one document add up to a single list.
                    clockPlate.wheels.add(parseWheel(parser));
                } else if(name.equals("h1")) {
                    // Hands occupy single slots; if a tag such as h1 repeats, the last one
                    // replaces the earlier Hand.
                    clockPlate.hourHand = parseHand(parser);
                } else if(name.equals("h2")) {
                    clockPlate.hourHandTail = parseHand(parser);
                } else if(name.equals("cn")) {
                    clockPlate.centerNode = parseHand(parser);
                } else if(name.equals("m1")) {
                    clockPlate.minuteHand = parseHand(parser);
                } else if(name.equals("m2")) {
                    clockPlate.minuteHandTail = parseHand(parser);
                } else if(name.equals("week")) {
                    clockPlate.weekHand = parseHand(parser);
                } else if(name.equals("mode")) {
                    clockPlate.modeHand = parseHand(parser);
                }
            }
            event = parser.next();
        }
    }
    
    /**
     * Attribute lookup is case sensitive, so the plate must use "DrawAll" and lowercase "icnum0"
     * through "icnum9" exactly as spelled here.
     */
    private void parseClockPlateAttributes(XmlPullParser parser, ClockThemeConfig.ClockPlate clockPlate) throws XmlPullParserException, IOException {
        clockPlate.background = UriUtils.getString(parser.getAttributeValue(null, "background"));
        clockPlate.bgPlate = UriUtils.getString(parser.getAttributeValue(null, "bgplate"));
        clockPlate.hourIcon = UriUtils.getString(parser.getAttributeValue(null, "ich"));
        clockPlate.minuteIcon = UriUtils.getString(parser.getAttributeValue(null, "icm"));
        clockPlate.secondIcon = UriUtils.getString(parser.getAttributeValue(null, "ics"));
        clockPlate.secondsGap = UriUtils.getString(parser.getAttributeValue(null, "spgs"));
        clockPlate.drawAll = UriUtils.getBoolean(parser.getAttributeValue(null, "DrawAll"));
        clockPlate.pointerIcon = UriUtils.getString(parser.getAttributeValue(null, "icpt"));
        // Pivot coordinates come in pairs per hand: pxh and pyh for hours, pxm and pym for
        // minutes, pxs and pys for seconds.
        clockPlate.hourPivotX = UriUtils.getFloat(parser.getAttributeValue(null, "pxh"));
        clockPlate.hourPivotY = UriUtils.getFloat(parser.getAttributeValue(null, "pyh"));
        clockPlate.minutePivotX = UriUtils.getFloat(parser.getAttributeValue(null, "pxm"));
        clockPlate.minutePivotY = UriUtils.getFloat(parser.getAttributeValue(null, "pym"));
        clockPlate.secondPivotX = UriUtils.getFloat(parser.getAttributeValue(null, "pxs"));
        clockPlate.secondPivotY = UriUtils.getFloat(parser.getAttributeValue(null, "pys"));
        clockPlate.digitIcon0 = UriUtils.getString(parser.getAttributeValue(null, "icnum0"));
        clockPlate.digitIcon1 = UriUtils.getString(parser.getAttributeValue(null, "icnum1"));
        clockPlate.digitIcon2 = UriUtils.getString(parser.getAttributeValue(null, "icnum2"));
        clockPlate.digitIcon3 = UriUtils.getString(parser.getAttributeValue(null, "icnum3"));
        clockPlate.digitIcon4 = UriUtils.getString(parser.getAttributeValue(null, "icnum4"));
        clockPlate.digitIcon5 = UriUtils.getString(parser.getAttributeValue(null, "icnum5"));
        clockPlate.digitIcon6 = UriUtils.getString(parser.getAttributeValue(null, "icnum6"));
        clockPlate.digitIcon7 = UriUtils.getString(parser.getAttributeValue(null, "icnum7"));
        clockPlate.digitIcon8 = UriUtils.getString(parser.getAttributeValue(null, "icnum8"));
        clockPlate.digitIcon9 = UriUtils.getString(parser.getAttributeValue(null, "icnum9"));
        clockPlate.amIcon = UriUtils.getString(parser.getAttributeValue(null, "icam"));
        clockPlate.pmIcon = UriUtils.getString(parser.getAttributeValue(null, "icpm"));
        clockPlate.cityIcon = UriUtils.getString(parser.getAttributeValue(null, "iccn"));
        clockPlate.monIcon = UriUtils.getString(parser.getAttributeValue(null, "icmon"));
        clockPlate.tuesdayIcon = UriUtils.getString(parser.getAttributeValue(null, "ictue"));
        clockPlate.wednesdayIcon = UriUtils.getString(parser.getAttributeValue(null, "icwed"));
        clockPlate.thursdayIcon = UriUtils.getString(parser.getAttributeValue(null, "icthu"));
        clockPlate.fridayIcon = UriUtils.getString(parser.getAttributeValue(null, "icfri"));
        clockPlate.saturdayIcon = UriUtils.getString(parser.getAttributeValue(null, "icsat"));
        clockPlate.sundayIcon = UriUtils.getString(parser.getAttributeValue(null, "icsun"));
    }
    
    /**
     * Builds a fresh Hand on every call, so repeated tags never share one instance. Only
     * attributes are read and the parser does not move.
     */
    private ClockThemeConfig.Hand parseHand(XmlPullParser parser) {
        ClockThemeConfig.Hand hand = new ClockThemeConfig.Hand();
        hand.x = UriUtils.getFloat(parser.getAttributeValue(null, "x"));
        hand.y = UriUtils.getFloat(parser.getAttributeValue(null, "y"));
        hand.color = UriUtils.getColor(parser.getAttributeValue(null, "color"));
        hand.scale = UriUtils.getFloat(parser.getAttributeValue(null, "scale"));
        return hand;
    }
    
    /**
     * Like parseHand, this reads attributes of the current tag only; "v" fills value and "anim" is
     * read as an int.
     */
    private ClockThemeConfig.Wheel parseWheel(XmlPullParser parser) {
        ClockThemeConfig.Wheel wheel = new ClockThemeConfig.Wheel();
        wheel.x = UriUtils.getFloat(parser.getAttributeValue(null, "x"));
        wheel.y = UriUtils.getFloat(parser.getAttributeValue(null, "y"));
        wheel.value = UriUtils.getFloat(parser.getAttributeValue(null, "v"));
        wheel.wheelDrawable = UriUtils.getString(parser.getAttributeValue(null, "dwheel"));
        wheel.animation = UriUtils.getInt(parser.getAttributeValue(null, "anim"));
        return wheel;
    }
    
    /**
     * The fallback colours come from MainApp's application resources rather than the Context given
     * to loadSkin, so a MainApp instance must exist whenever a skin contains a Scene tag.
     */
    private void parseCalendarScene(XmlPullParser parser, ClockThemeConfig.CalendarScene calendarScene) {
        String ictoday = parser.getAttributeValue(null, "ictoday");
        // Resources are fetched once and reused for the five fallback colours below.
        Resources res = MainApp.getInstance().getApplicationContext().getResources();
        calendarScene.todayIcon = UriUtils.getString(ictoday);
        calendarScene.downIcon = UriUtils.getString(parser.getAttributeValue(null, "icdown"));
        // The second argument to getColorOr is the fallback colour; tcdate, tctoday and tcday all
        // share R.color.dy, while tcfocus and tcunsel each use their own resource.
        calendarScene.dateColor = UriUtils.getColorOr(parser.getAttributeValue(null, "tcdate"), res.getColor(R.color.dy));
        calendarScene.todayColor = UriUtils.getColorOr(parser.getAttributeValue(null, "tctoday"), res.getColor(R.color.dy));
        calendarScene.dayColor = UriUtils.getColorOr(parser.getAttributeValue(null, "tcday"), res.getColor(R.color.dy));
        calendarScene.focusColor = UriUtils.getColorOr(parser.getAttributeValue(null, "tcfocus"), res.getColor(R.color.an));
        calendarScene.unselectedColor = UriUtils.getColorOr(parser.getAttributeValue(null, "tcunsel"), res.getColor(R.color.ai));
        calendarScene.dayBackground = UriUtils.getString(parser.getAttributeValue(null, "bgday"));
    }
    
    /**
     * Attributes only; this section takes no child elements.
     */
    private void parseTimerView(XmlPullParser parser, ClockThemeConfig.TimerView timerView) {
        timerView.pauseIcon = UriUtils.getString(parser.getAttributeValue(null, "icpause"));
        timerView.startIcon = UriUtils.getString(parser.getAttributeValue(null, "icstart"));
        timerView.lapIcon = UriUtils.getString(parser.getAttributeValue(null, "iclap"));
        timerView.resetIcon = UriUtils.getString(parser.getAttributeValue(null, "icreset"));
        timerView.bgCircleColor = UriUtils.getColor(parser.getAttributeValue(null, "bgcCircle"));
        timerView.fgCircleColor = UriUtils.getColor(parser.getAttributeValue(null, "fgcCircle"));
        timerView.dotColor = UriUtils.getColor(parser.getAttributeValue(null, "cDot"));
        timerView.normalTickColor = UriUtils.getColor(parser.getAttributeValue(null, "ntc"));
        timerView.notchColor = UriUtils.getColor(parser.getAttributeValue(null, "notc"));
        timerView.orderColor = UriUtils.getColor(parser.getAttributeValue(null, "cOrd"));
        timerView.recordColor = UriUtils.getColor(parser.getAttributeValue(null, "crec"));
    }
    
    /**
     * Attributes only, like parseTimerView; any child elements of CommonView are left to the root
     * loop.
     */
    private void parseCommonView(XmlPullParser parser, ClockThemeConfig.CommonView commonView) {
        commonView.addTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcadd"));
        commonView.buttonColor = UriUtils.getColor(parser.getAttributeValue(null, "cbc"));
        commonView.backIcon = UriUtils.getString(parser.getAttributeValue(null, "icback"));
        commonView.previewImage = UriUtils.getString(parser.getAttributeValue(null, "imgpre"));
        commonView.sceneTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcscene"));
    }
    
    /**
     * Most menu categories follow the same three-attribute pattern of text colour, background and
     * icon (tcX, bgX, icX). The spellings must match the skin exactly, for example "tcHoli" next
     * to "bgHolid".
     */
    private void parseMenuLayout(XmlPullParser parser, ClockThemeConfig.MenuLayout menuLayout) throws XmlPullParserException, IOException {
        menuLayout.anniversaryTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcAnniv"));
        menuLayout.anniversaryBackground = UriUtils.getString(parser.getAttributeValue(null, "bgAnniv"));
        menuLayout.anniversaryIcon = UriUtils.getString(parser.getAttributeValue(null, "icAnniv"));
        menuLayout.birthdayTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcBirth"));
        menuLayout.birthdayBackground = UriUtils.getString(parser.getAttributeValue(null, "bgBirth"));
        menuLayout.birthdayIcon = UriUtils.getString(parser.getAttributeValue(null, "icBirth"));
        menuLayout.calendarTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcCale"));
        menuLayout.calendarBackground = UriUtils.getString(parser.getAttributeValue(null, "bgCale"));
        menuLayout.calendarIcon = UriUtils.getString(parser.getAttributeValue(null, "icCale"));
        menuLayout.customTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcCustom"));
        menuLayout.customBackground = UriUtils.getString(parser.getAttributeValue(null, "bgCustom"));
        menuLayout.customIcon = UriUtils.getString(parser.getAttributeValue(null, "icCustom"));
        menuLayout.drinkTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcDrink"));
        menuLayout.drinkBackground = UriUtils.getString(parser.getAttributeValue(null, "bgDrink"));
        menuLayout.drinkIcon = UriUtils.getString(parser.getAttributeValue(null, "icDrink"));
        menuLayout.eyeTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcEye"));
        menuLayout.eyeBackground = UriUtils.getString(parser.getAttributeValue(null, "bgEye"));
        menuLayout.eyeIcon = UriUtils.getString(parser.getAttributeValue(null, "icEye"));
        menuLayout.holidayTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcHoli"));
        menuLayout.holidayBackground = UriUtils.getString(parser.getAttributeValue(null, "bgHolid"));
        menuLayout.holidayIcon = UriUtils.getString(parser.getAttributeValue(null, "icHoli"));
        menuLayout.exerciseTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcExer"));
        menuLayout.exerciseBackground = UriUtils.getString(parser.getAttributeValue(null, "bgExer"));
        menuLayout.exerciseIcon = UriUtils.getString(parser.getAttributeValue(null, "icExer"));
        menuLayout.sedentaryTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcSeden"));
        menuLayout.sedentaryBackground = UriUtils.getString(parser.getAttributeValue(null, "bgSeden"));
        menuLayout.sedentaryIcon = UriUtils.getString(parser.getAttributeValue(null, "icSeden"));
        menuLayout.sleepTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcSleep"));
        menuLayout.sleepBackground = UriUtils.getString(parser.getAttributeValue(null, "bgSleep"));
        menuLayout.sleepIcon = UriUtils.getString(parser.getAttributeValue(null, "icSleep"));
        // The timer entry breaks the tc/bg/ic pattern and uses "ColorTimer", "PicTimerBg" and
        // "PictrIcon".
        menuLayout.timerColor = UriUtils.getColor(parser.getAttributeValue(null, "ColorTimer"));
        menuLayout.timerBackgroundPic = UriUtils.getString(parser.getAttributeValue(null, "PicTimerBg"));
        menuLayout.timerIconPic = UriUtils.getString(parser.getAttributeValue(null, "PictrIcon"));
        menuLayout.getUpTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcGetup"));
        menuLayout.getUpBackground = UriUtils.getString(parser.getAttributeValue(null, "bgGetup"));
        menuLayout.getUpIcon = UriUtils.getString(parser.getAttributeValue(null, "icGetup"));
        menuLayout.appTextColor = UriUtils.getColor(parser.getAttributeValue(null, "tcApp"));
        menuLayout.appBackground = UriUtils.getString(parser.getAttributeValue(null, "bgApp"));
        menuLayout.appIcon = UriUtils.getString(parser.getAttributeValue(null, "icApp"));
        String icAlpha = parser.getAttributeValue(null, "icAlpha");
        // icons are fully opaque unless the skin sets an alpha
        if(icAlpha != null && icAlpha.length() != 0) {
            menuLayout.iconAlpha = UriUtils.getFloat(icAlpha);
        } else {
            menuLayout.iconAlpha = 1.0F;
        }
        menuLayout.maskBackground = UriUtils.getString(parser.getAttributeValue(null, "bgMask"));
        // "cps" is also read on RootLayout into effectColor; this copy belongs to the menu section
        // and is taken from the MenuLayout tag, so the two values can differ.
        menuLayout.cpsColor = UriUtils.getColor(parser.getAttributeValue(null, "cps"));
    }
    
    /**
     * "background" has the same attribute name as on ClockPlate, but here it is read from the
     * CalendarLayout tag into this section's own field.
     */
    private void parseCalendarLayout(XmlPullParser parser, ClockThemeConfig.CalendarLayout calendarLayout) {
        calendarLayout.background = UriUtils.getString(parser.getAttributeValue(null, "background"));
        calendarLayout.textColor = UriUtils.getColor(parser.getAttributeValue(null, "tc"));
        calendarLayout.trIcon = UriUtils.getString(parser.getAttributeValue(null, "ictr"));
        calendarLayout.switchIcon = UriUtils.getString(parser.getAttributeValue(null, "icsw"));
        calendarLayout.wallIcon = UriUtils.getString(parser.getAttributeValue(null, "icwall"));
        calendarLayout.bedIcon = UriUtils.getString(parser.getAttributeValue(null, "icbed"));
        calendarLayout.settingsIcon = UriUtils.getString(parser.getAttributeValue(null, "icset"));
        calendarLayout.feedIcon = UriUtils.getString(parser.getAttributeValue(null, "icfeed"));
    }
}
