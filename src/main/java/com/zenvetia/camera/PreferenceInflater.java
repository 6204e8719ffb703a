package com.zenvetia.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds camera preferences from an XML resource whose elements are named after the classes:
 * PreferenceGroup, ListPreference and IconListPreference. A group holds the elements inside it.
 */
public class PreferenceInflater {

    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    public CameraPreference inflate(int resId) {
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            return inflate(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException(e);
        } finally {
            parser.close();
        }
    }

    private CameraPreference inflate(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // The preference last opened at each depth; depth 1 is the root.
        ArrayList<CameraPreference> open = new ArrayList<CameraPreference>();
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            CameraPreference pref = newPreference(parser.getName(), attrs);
            int depth = parser.getDepth();
            if (depth > open.size()) {
                open.add(pref);
            } else {
                open.set(depth - 1, pref);
            }
            if (depth > 1) {
                ((PreferenceGroup) open.get(depth - 2)).addChild(pref);
            }
        }
        return open.get(0);
    }

    private CameraPreference newPreference(String name, AttributeSet attrs) {
        switch (name) {
            case "PreferenceGroup":
                return new PreferenceGroup(mContext, attrs);
            case "ListPreference":
                return new ListPreference(mContext, attrs);
            case "IconListPreference":
                return new IconListPreference(mContext, attrs);
            default:
                throw new InflateException("Unknown camera preference " + name);
        }
    }
}
