/*
 * Finds the available mouse layouts and builds one from its description. getResourceToAssetsMap
 * scans string resource fields whose names start with "mouse_" and maps each id to an XML asset
 * under "mice/". getMouse opens such an asset and creates the class named by its mouse element.
 * The map is built once and then cached in a static field.
 */
package plasma.remote.mouse;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import plasma.remote.R;

public class MouseFactory {

    static Map<Integer, String> msMap;

    /**
     * Example: a field named mouse_touchpad maps its id to "mice/touchpad.xml". Any exception
     * stops the scan and is logged, but the map keeps the entries found so far and stays cached,
     * so later calls do not scan again. The ctx argument is not used.
     */
    public static Map<Integer, String> getResourceToAssetsMap(Context ctx){
        if (msMap == null){
            msMap = new LinkedHashMap<Integer, String>();
            try {
                String preffix = "mouse_";
                Field fields[] = R.string.class.getFields();
                for (Field f: fields){
                    if (f.getName().startsWith(preffix)){
                        String assetName = "mice/" + f.getName().substring(preffix.length()) + ".xml";
                        int resourceId = f.getInt(null);
                        Log.i("MouseFactory", "Mouse found [" + resourceId + "][" + assetName + "]");
                        msMap.put(resourceId, assetName);
                    }
                }
            }
            catch (Exception e) {
                Log.e("MouseFactory", "Unable to list mice", e);
            }
        }
        return msMap;
    }

    public static Mouse getMouse(Context ctx, String assetsName){
        Mouse mouse = null;
        try {
            InputStream is = ctx.getAssets().open(assetsName);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

            int type;
            // Each mouse start tag creates an instance through its no-argument constructor, so
            // when there are several the last one is returned; other tags are ignored.
            for (type = parser.getEventType();type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        if ("mouse".equals(parser.getName())) {
                            String className = parser.getAttributeValue(null, "class");
                            Class clazz = Class.forName(className);
                            mouse = (Mouse)clazz.newInstance();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // On failure the result is null, or whatever instance was built before the error; init
            // is not called on the returned mouse here.
            Log.e("MouseFactory", "Unable to build mouse from [" + assetsName + "]", e);
        }
        return mouse;
    }
}
