// Stand-in for SVGAPlayer's parser (com.opensource.svgaplayer.SVGAParser; JitPack only).
// Fetches an .svga file off the main thread and reads its bitmap sprites: format 1.x (a zip with
// movie.spec JSON and PNG images) and format 2.x (zlib-deflated protobuf, or movie.binary in a zip).
// Vector shapes, mattes and audio are left out. Whatever can't be read ends in onError; results
// arrive on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    private static final String TAG = "SVGAParser";

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                InputStream in = null;
                try {
                    in = url.openStream();
                    entity = decode(readAll(in));
                } catch (Exception e) {
                    Log.w(TAG, "decodeFromURL " + url + " failed: " + e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                            // already read or failed
                        }
                    }
                }
                final SVGAVideoEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "SVGAParser").start();
    }

    /** Reads an .svga file; null when it is in no format this parser knows. */
    public static SVGAVideoEntity decode(byte[] data) throws Exception {
        if (data == null || data.length < 4) {
            return null;
        }
        if (data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            return decodeZip(data);
        }
        return decodeProto(inflate(data));
    }

    private static SVGAVideoEntity decodeZip(byte[] data) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory() || name.contains("../")) {
                    continue;
                }
                int slash = name.lastIndexOf('/');
                files.put(slash >= 0 ? name.substring(slash + 1) : name, readAll(zip));
            }
        } finally {
            zip.close();
        }
        if (files.containsKey("movie.binary")) {
            return decodeProto(files.get("movie.binary"));
        }
        byte[] spec = files.get("movie.spec");
        if (spec == null) {
            return null;
        }
        return decodeSpec(new JSONObject(new String(spec, "UTF-8")), files);
    }

    /** Format 1.x: movie.spec JSON, images named in it stored as PNG files in the zip. */
    private static SVGAVideoEntity decodeSpec(JSONObject json, Map<String, byte[]> files) {
        SVGAVideoEntity entity = new SVGAVideoEntity();
        JSONObject movie = json.optJSONObject("movie");
        if (movie != null) {
            JSONObject viewBox = movie.optJSONObject("viewBox");
            if (viewBox != null) {
                entity.videoWidth = (float) viewBox.optDouble("width", 0);
                entity.videoHeight = (float) viewBox.optDouble("height", 0);
            }
            entity.fps = movie.optInt("fps", 20);
            entity.frames = movie.optInt("frames", 0);
        }
        JSONObject images = json.optJSONObject("images");
        if (images != null) {
            Iterator<String> keys = images.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String file = images.optString(key);
                byte[] png = files.get(file + ".png");
                if (png == null) {
                    png = files.get(file);
                }
                if (png == null) {
                    png = files.get(key + ".png");
                }
                Bitmap bitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
                if (bitmap != null) {
                    entity.images.put(key, bitmap);
                }
            }
        }
        JSONArray sprites = json.optJSONArray("sprites");
        for (int i = 0; sprites != null && i < sprites.length(); i++) {
            JSONObject s = sprites.optJSONObject(i);
            if (s == null) {
                continue;
            }
            SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
            sprite.imageKey = s.optString("imageKey", null);
            JSONArray frames = s.optJSONArray("frames");
            for (int j = 0; frames != null && j < frames.length(); j++) {
                JSONObject f = frames.optJSONObject(j);
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                if (f != null) {
                    frame.alpha = (float) f.optDouble("alpha", 0);
                    JSONObject layout = f.optJSONObject("layout");
                    if (layout != null) {
                        float x = (float) layout.optDouble("x", 0);
                        float y = (float) layout.optDouble("y", 0);
                        frame.layout.set(x, y, x + (float) layout.optDouble("width", 0), y + (float) layout.optDouble("height", 0));
                    }
                    JSONObject t = f.optJSONObject("transform");
                    if (t != null) {
                        setTransform(frame, (float) t.optDouble("a", 1), (float) t.optDouble("b", 0), (float) t.optDouble("c", 0),
                                (float) t.optDouble("d", 1), (float) t.optDouble("tx", 0), (float) t.optDouble("ty", 0));
                    }
                }
                sprite.frames.add(frame);
            }
            entity.sprites.add(sprite);
        }
        return entity;
    }

    /** Format 2.x: the protobuf MovieEntity (params = 2, images = 3, sprites = 4). */
    private static SVGAVideoEntity decodeProto(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        SVGAVideoEntity entity = new SVGAVideoEntity();
        ProtoReader r = new ProtoReader(data, 0, data.length);
        boolean hasParams = false;
        while (r.hasMore()) {
            int tag = r.readTag();
            int field = tag >>> 3;
            if (field == 2 && (tag & 7) == 2) {
                hasParams = true;
                ProtoReader p = r.readMessage();
                while (p.hasMore()) {
                    int t = p.readTag();
                    switch (t >>> 3) {
                        case 1: entity.videoWidth = p.readFloat(t); break;
                        case 2: entity.videoHeight = p.readFloat(t); break;
                        case 3: entity.fps = (int) p.readVarint(); break;
                        case 4: entity.frames = (int) p.readVarint(); break;
                        default: p.skip(t); break;
                    }
                }
            } else if (field == 3 && (tag & 7) == 2) {
                ProtoReader e = r.readMessage();
                String key = null;
                byte[] value = null;
                while (e.hasMore()) {
                    int t = e.readTag();
                    if ((t >>> 3) == 1) {
                        key = new String(e.readBytes(), "UTF-8");
                    } else if ((t >>> 3) == 2) {
                        value = e.readBytes();
                    } else {
                        e.skip(t);
                    }
                }
                Bitmap bitmap = value == null ? null : BitmapFactory.decodeByteArray(value, 0, value.length);
                if (key != null && bitmap != null) {
                    entity.images.put(key, bitmap);
                }
            } else if (field == 4 && (tag & 7) == 2) {
                entity.sprites.add(readSprite(r.readMessage()));
            } else {
                r.skip(tag);
            }
        }
        return hasParams ? entity : null;
    }

    private static SVGAVideoEntity.Sprite readSprite(ProtoReader r) throws IOException {
        SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
        while (r.hasMore()) {
            int tag = r.readTag();
            if ((tag >>> 3) == 1) {
                sprite.imageKey = new String(r.readBytes(), "UTF-8");
            } else if ((tag >>> 3) == 2) {
                sprite.frames.add(readFrame(r.readMessage()));
            } else {
                r.skip(tag);
            }
        }
        return sprite;
    }

    private static SVGAVideoEntity.Frame readFrame(ProtoReader r) throws IOException {
        SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
        while (r.hasMore()) {
            int tag = r.readTag();
            switch (tag >>> 3) {
                case 1:
                    frame.alpha = r.readFloat(tag);
                    break;
                case 2: {
                    ProtoReader l = r.readMessage();
                    float x = 0, y = 0, w = 0, h = 0;
                    while (l.hasMore()) {
                        int t = l.readTag();
                        switch (t >>> 3) {
                            case 1: x = l.readFloat(t); break;
                            case 2: y = l.readFloat(t); break;
                            case 3: w = l.readFloat(t); break;
                            case 4: h = l.readFloat(t); break;
                            default: l.skip(t); break;
                        }
                    }
                    frame.layout.set(x, y, x + w, y + h);
                    break;
                }
                case 3: {
                    ProtoReader m = r.readMessage();
                    float[] v = {1, 0, 0, 1, 0, 0};
                    while (m.hasMore()) {
                        int t = m.readTag();
                        int f = t >>> 3;
                        if (f >= 1 && f <= 6) {
                            v[f - 1] = m.readFloat(t);
                        } else {
                            m.skip(t);
                        }
                    }
                    setTransform(frame, v[0], v[1], v[2], v[3], v[4], v[5]);
                    break;
                }
                default:
                    r.skip(tag);
                    break;
            }
        }
        return frame;
    }

    /** The affine transform (a b c d tx ty) as an android Matrix. */
    private static void setTransform(SVGAVideoEntity.Frame frame, float a, float b, float c, float d, float tx, float ty) {
        frame.transform.setValues(new float[]{a, c, tx, b, d, ty, 0f, 0f, 1f});
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A minimal protobuf wire-format reader. */
    private static final class ProtoReader {
        private final byte[] buf;
        private int pos;
        private final int end;

        ProtoReader(byte[] buf, int start, int end) {
            this.buf = buf;
            this.pos = start;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        int readTag() throws IOException {
            return (int) readVarint();
        }

        long readVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = buf[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        int readFixed32() throws IOException {
            if (pos + 4 > end) {
                throw new IOException("truncated fixed32");
            }
            int v = (buf[pos] & 0xff) | (buf[pos + 1] & 0xff) << 8 | (buf[pos + 2] & 0xff) << 16 | (buf[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        float readFloat(int tag) throws IOException {
            if ((tag & 7) != 5) {
                skip(tag);
                return 0f;
            }
            return Float.intBitsToFloat(readFixed32());
        }

        byte[] readBytes() throws IOException {
            int len = (int) readVarint();
            if (len < 0 || pos + len > end) {
                throw new IOException("truncated bytes");
            }
            byte[] out = new byte[len];
            System.arraycopy(buf, pos, out, 0, len);
            pos += len;
            return out;
        }

        ProtoReader readMessage() throws IOException {
            int len = (int) readVarint();
            if (len < 0 || pos + len > end) {
                throw new IOException("truncated message");
            }
            ProtoReader sub = new ProtoReader(buf, pos, pos + len);
            pos += len;
            return sub;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0: readVarint(); break;
                case 1: pos += 8; break;
                case 2: {
                    int len = (int) readVarint();
                    pos += len;
                    break;
                }
                case 5: pos += 4; break;
                default: throw new IOException("unsupported wire type " + (tag & 7));
            }
            if (pos > end) {
                throw new IOException("truncated field");
            }
        }
    }
}
