/*
 * Loads on-screen keyboard layouts from XML assets. getResourceToAssetsMap finds the available
 * layouts by scanning string resource names. getKeyboard opens one asset, finds its keyboard
 * element and hands the parser to a KeyboardBuilder, chosen by the builderclass attribute or
 * LayoutKeyboardBuilder by default. The builder reads paints, positions, rows, spaces, keys and
 * labels into its own fields in document order. Its postConstruct then stacks the rows top to
 * bottom and stores the keys in the keyboard, while CompactLayoutKeyboardBuilder instead lays out
 * fixed row ranges into four separate key groups.
 */
package plasma.remote.keyboard;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import plasma.remote.R;

public class KeyboardFactory {
    /**
     * Cached result of getResourceToAssetsMap; it is built on the first call and returned
     * unchanged afterwards, even if that first scan stopped part way.
     */
    static Map<Integer, String> kbMap;

    /**
     * Reads the static int fields of R.string by reflection, so a field named kbd_qwerty maps its
     * resource id to keyboards/qwerty.xml. The LinkedHashMap keeps entries in the order getFields
     * returned them, and Java does not specify that order.
     */
    public static Map<Integer, String> getResourceToAssetsMap(Context ctx) {
        if (kbMap == null) {
            kbMap = new LinkedHashMap<Integer, String>();
            try {
                String preffix = "kbd_";
                Field[] fields = R.string.class.getFields();
                for (Field f : fields) {
                    // every string resource named "kbd_<name>" maps to the asset keyboards/<name>.xml
                    if (f.getName().startsWith(preffix)) {
                        String assetName = "keyboards/" + f.getName().substring(preffix.length()) + ".xml";
                        // The fields are static, so the instance argument is null; the value read
                        // is the resource id used as the map key.
                        int resourceId = f.getInt(null);
                        Log.i("KeyboardFactory", "Keyboard found [" + resourceId + "][" + assetName + "]");
                        kbMap.put(resourceId, assetName);
                    }
                }
            } catch (Exception e) {
                // A reflection failure is only logged, and the partly filled map is still cached
                // and returned.
                Log.e("KeyboardFactory", "Unable to list keyboards", e);
            }
        }
        return kbMap;
    }

    /**
     * Parses the named asset and returns the keyboard built from its keyboard element, or null
     * when the asset has none or a step throws before one is built. Exceptions are logged, not
     * rethrown. If the file holds several keyboard elements, each is built and the last one built
     * is returned.
     */
    public static Keyboard getKeyboard(Context ctx, String assetsName) {
        Keyboard kbd = null;
        try {
            InputStream is = ctx.getAssets().open(assetsName);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Parsing is not namespace-aware, so every attribute is looked up with a null
            // namespace.
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

            int type = parser.getEventType();
            while (true) {
                if (type == parser.END_DOCUMENT) {
                    break;
                }

                if (type == parser.START_TAG && "keyboard".equals(parser.getName())) {
                    // builderclass must name a KeyboardBuilder with a public no-argument
                    // constructor; otherwise the reflective creation or the cast throws and the
                    // load ends in the catch below.
                    String clazz = parser.getAttributeValue(null, "builderclass");
                    KeyboardBuilder kb = null;
                    if (clazz != null) {
                        Class<?> cl = Class.forName(clazz);
                        kb = (KeyboardBuilder) cl.newInstance();

                    } else {
                        kb = new LayoutKeyboardBuilder();
                    }
                    // The builder consumes events up to this element's end tag, so the next()
                    // below continues after the keyboard element.
                    kbd = kb.buildKeyboard(ctx, parser);
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Log.e("KeyboardFactory", "" + e);
        }
        return kbd;
    }

    /**
     * Turns the events of one keyboard element into a Keyboard; it is called with the parser
     * positioned on that element's start tag.
     */
    public static interface KeyboardBuilder {
        public Keyboard buildKeyboard(Context ctx, XmlPullParser parser) throws Exception;

    }

    /**
     * The fields collect state across one buildKeyboard call, so each keyboard needs a fresh
     * instance, which getKeyboard creates every time.
     */
    public static class LayoutKeyboardBuilder implements KeyboardBuilder {
        /**
         * Key size before width or height overrides; the region starts at 0,0, so right and bottom
         * are the width and height.
         */
        RectF defaultRectKeyRegion = null;
        String defaultRectKeyPaintbg = null;
        String defaultRectKeyPaintBorder = null;
        /**
         * Named label regions, relative to their key, filled by position elements; a repeated name
         * replaces the earlier region for later labels.
         */
        Map<String, RectF> positionMap = new HashMap<String, RectF>();
        Map<String, Paint> paintMap = new HashMap<String, Paint>();
        /**
         * Completed rows in document order; row is the row being filled, and key and labels belong
         * to the key element being read.
         */
        List<List<Space>> layout = new ArrayList<List<Space>>();
        List<Space> row = null;
        List<Label> labels = null;
        Key key = null;

        @Override
        public Keyboard buildKeyboard(Context ctx, XmlPullParser parser) throws Exception {
            // kbdclass picks the LayoutKeyboard subclass to fill; CompactLayoutKeyboardBuilder
            // needs it to be a CompactLayoutKeyboard because of its cast.
            String clazz = parser.getAttributeValue(null, "kbdclass");
            LayoutKeyboard kbd = null;
            if (clazz != null) {
                Class<?> cl = Class.forName(clazz);
                kbd = (LayoutKeyboard) cl.newInstance();
            } else {
                kbd = new SimpleLayoutKeyboard();
            }
            int type = parser.getEventType();
            while (true) {
                if (type == parser.END_DOCUMENT) {
                    break;
                }
                // Stopping on this element's own end tag lets the caller resume after it.
                if (type == parser.END_TAG && "keyboard".equals(parser.getName())) {
                    break;
                }

                if (type == parser.START_TAG) {

                    // Names are resolved when each element is read, so defaultRectKey, paint and
                    // position elements must come before the keys and labels that use them; a
                    // later definition does not reach earlier keys.
                    if ("defaultRectKey".equals(parser.getName())) {
                        defaultRectKeyRegion = new RectF();
                        // Integer.parseInt makes sizes whole numbers; a missing or non-numeric
                        // attribute throws and aborts the load.
                        defaultRectKeyRegion.right = Integer.parseInt(parser.getAttributeValue(null, "width"));
                        defaultRectKeyRegion.bottom = Integer.parseInt(parser.getAttributeValue(null, "height"));
                        defaultRectKeyPaintbg = parser.getAttributeValue(null, "paintbg");
                        defaultRectKeyPaintBorder = parser.getAttributeValue(null, "paintborder");
                    } else if ("position".equals(parser.getName())) {
                        RectF region = new RectF();
                        String name = parser.getAttributeValue(null, "name");
                        region.left = Integer.parseInt(parser.getAttributeValue(null, "left"));
                        region.top = Integer.parseInt(parser.getAttributeValue(null, "top"));
                        region.right = Integer.parseInt(parser.getAttributeValue(null, "right"));
                        region.bottom = Integer.parseInt(parser.getAttributeValue(null, "bottom"));
                        positionMap.put(name, region);
                    } else if ("paint".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        Paint p = parsePaint(parser);
                        paintMap.put(name, p);
                    } else if ("row".equals(parser.getName())) {
                        // space and key elements are appended to this list, so they belong inside
                        // a row.
                        row = new ArrayList<Space>();

                    } else if ("space".equals(parser.getName())) {
                        // Spaces are gaps whose width and height default to 0, so a bare space
                        // takes no room.
                        Space s = new Space();
                        s.region = new RectF();
                        String width = parser.getAttributeValue(null, "width");
                        if (width != null) {
                            s.region.right = Integer.parseInt(width);
                        }
                        String height = parser.getAttributeValue(null, "height");
                        if (height != null) {
                            s.region.bottom = Integer.parseInt(height);
                        }
                        row.add(s);
                    } else if ("key".equals(parser.getName())) {
                        // A missing type is treated as rect, the only type that is given paints
                        // here.
                        String typeName = parser.getAttributeValue(null, "type");
                        if (typeName == null) {
                            typeName = "rect";
                        }
                        if (typeName.equals("rect")) {
                            key = new RectKey();
                            // Per-key paintbg and paintborder override the defaults from
                            // defaultRectKey; the name is turned into a Paint at once.
                            String pbg = parser.getAttributeValue(null, "paintbg");
                            if (pbg == null) {
                                pbg = defaultRectKeyPaintbg;
                            }
                            ((RectKey) key).paintBg = paintMap.get(pbg);
                            String pborder = parser.getAttributeValue(null, "paintborder");
                            if (pborder == null) {
                                pborder = defaultRectKeyPaintBorder;
                            }
                            ((RectKey) key).paintBorder = paintMap.get(pborder);
                        }
                        labels = new ArrayList<Label>();
                        // code is required and must be an integer.
                        key.code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                        // Copies the default so the overrides below change this key only; for
                        // example, a 40x30 default with width=80 gives 0,0,80,30 before layout.
                        key.region = new RectF(defaultRectKeyRegion);
                        String width = parser.getAttributeValue(null, "width");
                        if (width != null) {
                            key.region.right = Integer.parseInt(width);
                        }

                        String height = parser.getAttributeValue(null, "height");
                        if (height != null) {
                            key.region.bottom = Integer.parseInt(height);
                        }
                        // skipRowShift=true keeps this key from raising the row height in
                        // resizeRow, so a taller key reaches into the next row's area.
                        String skipRowShift = parser.getAttributeValue(null, "skipRowShift");
                        if (skipRowShift != null) {
                            key.skipRowShift = Boolean.parseBoolean(skipRowShift);
                        }

                    } else if ("label".equals(parser.getName())) {
                        Label l = null;
                        // If both text and img are given, the image label wins because it is
                        // created second.
                        String text = parser.getAttributeValue(null, "text");
                        if (text != null) {
                            l = new TextLabel();
                            ((TextLabel) l).text = text;
                            String p = parser.getAttributeValue(null, "paint");
                            ((TextLabel) l).paint = paintMap.get(p);
                        }
                        String img = parser.getAttributeValue(null, "img");
                        if (img != null) {
                            l = new ImageLabel();
                            ((ImageLabel) l).bitmap = BitmapFactory.decodeResource(ctx.getResources(), ctx.getResources().getIdentifier(img, "drawable", R.class.getPackage().getName()));
                        }
                        String pos = parser.getAttributeValue(null, "position");
                        // The region is copied from the named position and is still relative to
                        // the key; resizeRow later shifts it by the key's origin.
                        l.region = new RectF(positionMap.get(pos));
                        labels.add(l);
                    }
                }


                // Keys and rows are committed on their end tags, so labels read between a key's
                // start and end tags belong to that key.
                if (type == parser.END_TAG) {
                    if ("key".equals(parser.getName())) {
                        // Sizing the array first lets toArray fill it instead of allocating a new
                        // one.
                        key.labels = new Label[labels.size()];
                        key.labels = labels.toArray(key.labels);
                        row.add(key);
                    } else if ("row".equals(parser.getName())) {
                        layout.add(row);
                    }
                }

                type = parser.next();
            }
            postConstruct(kbd);
            return kbd;
        }

        /**
         * Places one row at vertical offset currentBottom, packing items left to right so each is
         * shifted right by the largest right edge seen so far. Two 40x30 keys at currentBottom 0
         * become 0,0,40,30 and 40,0,80,30, and the method returns 30 as the next row's top. Labels
         * move by their key's new origin, and keys are appended to keys in row order.
         */
        protected float resizeRow(List<Space> r, float currentBottom, List<Key> keys) {
            float right = 0, nextBottom = currentBottom;

            for (Space s : r) {
                s.region.offset(right, currentBottom);
                // Items marked skipRowShift still take width but add no height.
                if (!s.skipRowShift) {
                    if (s.region.bottom > nextBottom) {
                        nextBottom = s.region.bottom;
                    }
                }
                if (s.region.right > right) {
                    right = s.region.right;
                }
                if (s instanceof Key) {
                    Key k = (Key) s;
                    for (Label l : k.labels) {
                        l.region.offset(k.region.left, k.region.top);
                    }
                    keys.add(k);
                }
            }
            Log.i("LayoutKeyboardBuilder", "Right [" + right + "], Bottom [" + nextBottom + "]");

            return nextBottom;
        }

        /**
         * Stacks all rows from y=0, each row starting at the bottom returned for the previous one,
         * and stores every key in layout order.
         */
        protected void postConstruct(LayoutKeyboard kbd) {
            Log.i("KeyboardFactory", "" + kbd);
            if (kbd != null) {
                float bottom = 0;
                List<Key> keys = new ArrayList<Key>();
                for (List<Space> r : layout) {
                    // resizeRow offsets regions in place, so laying out the same rows a second
                    // time would move them again.
                    bottom = resizeRow(r, bottom, keys);
                }
                kbd.keys = new Key[keys.size()];
                kbd.keys = keys.toArray(kbd.keys);
            }
        }

    }

    /**
     * Splits the first fourteen rows into four groups, each laid out from y=0 on its own: row 0 as
     * function keys, rows 1 to 5 as main keys, rows 6 to 8 as system keys and rows 9 to 13 as the
     * numpad. The layout needs at least 14 rows, and the keyboard must be a CompactLayoutKeyboard.
     */
    public static class CompactLayoutKeyboardBuilder extends LayoutKeyboardBuilder {
        @Override
        protected void postConstruct(LayoutKeyboard kbd) {
            Log.i("CompactLayoutKeyboardBuilder", "Start postconstruct");
            CompactLayoutKeyboard result = (CompactLayoutKeyboard) kbd;
            List<Key> keys = new ArrayList<Key>();
            List<Space> r;
            int i;
            float bottom;
            /**
             * build functional keys
             */
            resizeRow(layout.get(0), 0, keys);
            // Row 0's returned bottom is not kept because the main group restarts at 0.
            result.func_keys = new Key[keys.size()];
            result.func_keys = keys.toArray(result.func_keys);
            Log.i("CompactLayoutKeyboardBuilder", "Func keys resized");
            /**
             * build Main keys (alphabet, symbols, arrows, mouse)
             */
            keys.clear();
            // Each group restarts at y=0, so its regions are relative to its own area; i carries
            // over to select the next rows.
            bottom = 0;
            for (i = 1; i < 6; i++) {
                r = layout.get(i);
                bottom = resizeRow(r, bottom, keys);
            }
            result.keys = new Key[keys.size()];
            result.keys = keys.toArray(result.keys);
            Log.i("CompactLayoutKeyboardBuilder", "Main keys resized");
            /**
             * build system keys
             */
            keys.clear();
            bottom = 0;
            // Continues from i=6, where the main-key loop stopped.
            for (; i < 9; i++) {
                r = layout.get(i);
                bottom = resizeRow(r, bottom, keys);
            }
            result.sys_keys = new Key[keys.size()];
            result.sys_keys = keys.toArray(result.sys_keys);
            Log.i("CompactLayoutKeyboardBuilder", "Sys keys resized");
            /**
             * build numpad
             */
            keys.clear();
            bottom = 0;
            // Rows after index 13 are never laid out or stored.
            for (; i < 14; i++) {
                r = layout.get(i);
                bottom = resizeRow(r, bottom, keys);
            }
            result.num_keys = new Key[keys.size()];
            result.num_keys = keys.toArray(result.num_keys);
            Log.i("CompactLayoutKeyboardBuilder", "Numpad keys resized");


        }
    }

    /**
     * Builds a Paint from a paint element. color goes through Color.parseColor, as in #FF0000, and
     * style must be an exact Paint.Style name such as FILL or STROKE; a missing or unknown value
     * throws. fontstyle is a list split on the pipe character, in which bold and anti_alias are
     * recognised and other tokens are ignored.
     */
    private static Paint parsePaint(XmlPullParser parser) {
        Paint p = new Paint();
        p.setColor(Color.parseColor(parser.getAttributeValue(null, "color")));
        String ps = parser.getAttributeValue(null, "style");
        Paint.Style st = Paint.Style.valueOf(ps);
        p.setStyle(st);

        String test = parser.getAttributeValue(null, "fontsize");
        if (test != null) p.setTextSize(Float.parseFloat(test));

        test = parser.getAttributeValue(null, "fontstyle");
        if (test != null) {
            // The pipe is escaped because split takes a regular expression.
            String[] ps_ = test.split("\\|");
            for (String s : ps_) {
                if ("bold".equals(s)) {
                    p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if ("anti_alias".equals(s)) {
                    p.setAntiAlias(true);
                }
            }
        }

        return p;
    }


}
