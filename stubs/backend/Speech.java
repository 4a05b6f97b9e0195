package backend;

// Stand-in for the speech-recognition host (long-audio ASR) that com.qk.right.yitu calls: it takes
// the audio (v2: posted as a URL of a file on this server or as base64 data; v1: uploaded in parts),
// finds the spoken stretches from the audio's loudness, and answers the job polls with those
// sentence timings (a v2 poll also carries the v1 sentence lists, which the app reads for its
// recognition type 1). No recognition is done: each sentence's text is a plain placeholder.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.o;
import static backend.BackendServer.str;

class Speech {

    /** Sentence spans in ms found in one audio, and its length. */
    static class Timing {
        int duration;
        final List<int[]> spans = new ArrayList<>();
    }

    final BackendServer server;
    /** v1 audio ids and the parts uploaded so far. */
    final Map<String, byte[]> audios = new ConcurrentHashMap<>();
    final Map<String, Timing> jobs = new ConcurrentHashMap<>();

    Speech(BackendServer server) {
        this.server = server;
    }

    /** Paths (after any base path): v2/asr/audio, v1/asr/audio, v1/asr/audio/{id}/part/{n}, v2/asr/job, v1|v2/asr/job/{id}/plain. */
    JsonObject answer(String method, String path, byte[] body, String contentType) {
        boolean v1 = path.contains("/v1/");
        String[] p = path.substring(path.indexOf("/asr/") + 5).split("/");
        if (p[0].equals("audio") && p.length == 1 && method.equals("POST")) {
            String id = BackendServer.newId("");
            if (v1) {
                audios.put(id, new byte[0]);
                return result(o("audioId", id));
            }
            byte[] audio = audioOf(BackendServer.parse(body));
            if (audio == null) return fail("没有收到音频");
            jobs.put(id, analyze(audio));
            return result(o("taskId", id));
        }
        if (p[0].equals("audio") && p.length == 4 && method.equals("PUT")) {
            byte[] before = audios.get(p[1]);
            if (before == null) return fail("音频不存在");
            byte[] part = partBody(body, contentType);
            byte[] all = new byte[before.length + part.length];
            System.arraycopy(before, 0, all, 0, before.length);
            System.arraycopy(part, 0, all, before.length, part.length);
            audios.put(p[1], all);
            return result(o());
        }
        if (p[0].equals("job") && p.length == 1 && method.equals("POST")) {
            byte[] audio = audios.get(str(BackendServer.parse(body), "audioId"));
            if (audio == null || audio.length == 0) return fail("音频不存在");
            String id = BackendServer.newId("");
            jobs.put(id, analyze(audio));
            return result(o("jobId", id));
        }
        if (p[0].equals("job") && p.length >= 2 && method.equals("GET")) {
            Timing t = jobs.get(p[1]);
            if (t == null) return fail("任务不存在");
            List<Integer> starts = new ArrayList<>(), ends = new ArrayList<>(), zeros = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            List<JsonObject> detail = new ArrayList<>();
            for (int i = 0; i < t.spans.size(); i++) {
                int[] s = t.spans.get(i);
                String text = "第" + (i + 1) + "句";
                starts.add(s[0]);
                ends.add(s[1]);
                zeros.add(0);
                texts.add(text);
                detail.add(o("startTime", s[0], "endTime", s[1], "sentences", text));
            }
            String all = String.join("，", texts);
            JsonObject sentences = o("start_times", starts, "end_times", ends, "sentences", texts, "speaker_ids", zeros, "types", zeros);
            if (v1) {
                return result(o("jobStatus", 3, "resultText", all, "resultSentence", sentences));
            }
            return result(o("data", o("statusCode", 3, "statusText", "完成", "speechResult",
                    o("resultText", all, "duration", t.duration, "detail", detail)), "resultSentence", sentences));
        }
        return fail("未知接口");
    }

    JsonObject result(JsonObject extra) {
        JsonObject j = o("rtn", 0, "message", "success", "requestId", BackendServer.newId("r"));
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    static JsonObject fail(String message) {
        return o("rtn", 1, "message", message, "requestId", BackendServer.newId("r"));
    }

    /** The audio a v2 request names: a URL of a file held here, or base64 data. */
    byte[] audioOf(JsonObject req) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            String v = e.getValue().getAsString();
            if (v.startsWith("http")) {
                byte[] b = server.fileAtUrl(v);
                if (b != null) return b;
            } else if (e.getKey().toLowerCase().contains("data") && v.length() > 16) {
                try {
                    return Base64.getMimeDecoder().decode(v);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    /** A multipart body's first part, or the body itself. */
    static byte[] partBody(byte[] body, String contentType) {
        if (contentType == null || !contentType.startsWith("multipart/")) return body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? body : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads WAV (or raw 16 kHz 16-bit mono PCM), takes the loudness of each 20 ms window, and joins
     * the windows louder than a tenth of the loudest into sentences, split at 300 ms of quiet.
     */
    static Timing analyze(byte[] b) {
        int rate = 16000, channels = 1, bits = 16, off = 0, len = b.length;
        if (b.length > 12 && new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            for (int i = 12; i + 8 <= b.length; ) {
                String id = new String(b, i, 4, StandardCharsets.US_ASCII);
                int size = le(b, i + 4, 4);
                if (id.equals("fmt ")) {
                    channels = Math.max(1, le(b, i + 10, 2));
                    rate = Math.max(1, le(b, i + 12, 4));
                    bits = le(b, i + 22, 2);
                }
                if (id.equals("data")) {
                    off = i + 8;
                    len = Math.min(size, b.length - off);
                    break;
                }
                i += 8 + size + (size & 1);
            }
        }
        int frame = Math.max(1, channels * bits / 8), samples = len / frame, win = Math.max(1, rate / 50);
        Timing t = new Timing();
        t.duration = (int) (samples * 1000L / rate);
        double[] loud = new double[(samples + win - 1) / win];
        double max = 0;
        for (int w = 0; w < loud.length; w++) {
            double sum = 0;
            int n = 0;
            for (int s = w * win; s < Math.min(samples, (w + 1) * win); s++, n++) {
                int at = off + s * frame;
                double v = bits == 8 ? (b[at] & 0xff) - 128 : bits == 16 ? (short) le(b, at, 2) : 0;
                sum += v * v;
            }
            loud[w] = Math.sqrt(sum / Math.max(1, n));
            max = Math.max(max, loud[w]);
        }
        int start = -1, quiet = 0;
        for (int w = 0; w <= loud.length; w++) {
            boolean voiced = w < loud.length && max > 0 && loud[w] > max / 10;
            if (voiced) {
                if (start < 0) start = w;
                quiet = 0;
            } else if (start >= 0 && (++quiet >= 15 || w == loud.length)) {
                int end = w - quiet + 1;
                if (end - start >= 5) t.spans.add(new int[]{start * 20, Math.min(t.duration, end * 20)});
                start = -1;
            }
        }
        return t;
    }

    static int le(byte[] b, int at, int bytes) {
        int v = 0;
        for (int i = 0; i < bytes && at + i < b.length; i++) v |= (b[at + i] & 0xff) << (8 * i);
        return v;
    }
}
