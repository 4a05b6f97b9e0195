package backend;

// Stand-in for the app's chat server: the Netty 3 socket TcpManager/TcpClientHandler talk to. Frames
// are UTF-8 JSON objects, one per line ('\n'). It authenticates the session (1101 -> 2101), answers
// heartbeats (1002 -> 2002), takes chat messages (1301 -> 2301 to the sender, 3301 to the receiver),
// sends the notices of the API's events (3316 a comment or reply, 3317 a praise, 3304 a follow) to
// their owner and a system account's notice (3319, BackendServer.systemNotice) to its receiver;
// 3301 and the notices are kept until the receiver acknowledges them with 4901 and sent again in a
// 3902 after its next auth. It sends the kick-out frame 3401.

import com.google.gson.JsonObject;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

@ChannelHandler.Sharable
class ChatSocket extends SimpleChannelHandler {

    final BackendServer server;
    ServerBootstrap boot;
    final ChannelGroup channels = new DefaultChannelGroup("chat");
    int port;
    /** Authenticated channels by uid; each channel's attachment is its session id. */
    final Map<Long, Channel> online = new ConcurrentHashMap<>();
    /** Frames not yet acknowledged, by receiver uid and msg_id. */
    final Map<Long, LinkedHashMap<Long, JsonObject>> pending = new HashMap<>();
    /** Sends the API's notices in order, off the API's lock. */
    final ExecutorService notices = Executors.newSingleThreadExecutor(BackendServer.daemon());
    /** msg_id given to each sender's cm_id, so a resent message is not delivered twice. */
    final Map<String, Long> sent = new HashMap<>();

    ChatSocket(BackendServer server) {
        this.server = server;
    }

    void start() {
        boot = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(BackendServer.daemon()),
                Executors.newCachedThreadPool(BackendServer.daemon())));
        boot.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new DelimiterBasedFrameDecoder(1 << 20, Delimiters.lineDelimiter()),
                        new StringDecoder(CharsetUtil.UTF_8), new StringEncoder(CharsetUtil.UTF_8), ChatSocket.this);
            }
        });
        try {
            Channel listener = boot.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
            channels.add(listener);
            port = ((InetSocketAddress) listener.getLocalAddress()).getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void stop() {
        notices.shutdown();
        channels.close().awaitUninterruptibly();
        boot.releaseExternalResources();
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
        channels.add(e.getChannel());
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
        online.values().remove(e.getChannel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        e.getChannel().close();
    }

    @Override
    public synchronized void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        Channel ch = e.getChannel();
        JsonObject m = BackendServer.parse((String) e.getMessage());
        JsonObject d = obj(m, "data");
        long uid = ch.getAttachment() == null ? 0 : server.api.uidOf((String) ch.getAttachment());
        switch ((int) num(m, "msg_code")) {
        case 1101: {
            String sid = str(d, "sid");
            int rc = server.api.chatAuth(sid);
            send(ch, o("msg_code", 2101, "rc", rc));
            if (rc == 1) {
                ch.setAttachment(sid);
                uid = server.api.uidOf(sid);
                online.put(uid, ch);
                List<JsonObject> list = new ArrayList<>(box(uid).values());
                if (!list.isEmpty()) send(ch, o("msg_code", 3902, "data", o("des_uid", uid, "msg_list", list)));
            }
            break;
        }
        case 1002:
            send(ch, o("msg_code", 2002, "rc", 1));
            break;
        case 1301: {
            if (uid == 0) break;
            long des = num(d, "des_uid"), cm = num(d, "cm_id");
            int rc = server.api.chatAllowed(uid, des);
            JsonObject result = o("cm_id", cm);
            if (rc == 1) {
                Long msgId = sent.get(uid + ":" + cm);
                if (msgId == null) {
                    msgId = server.nextId();
                    sent.put(uid + ":" + cm, msgId);
                    JsonObject push = server.api.chatPush(uid, des, msgId, num(d, "type"), str(d, "content"));
                    deliver(des, o("msg_code", 3301, "data", push));
                }
                result.addProperty("msg_id", msgId);
            } else if (rc == 0) {
                result.addProperty("error", "对方账号不存在");
            }
            send(ch, o("msg_code", 2301, "rc", rc, "data", result));
            break;
        }
        case 4901:
            box(uid).remove(num(m, "msg_id"));
            break;
        default:
            break;
        }
    }

    /** A notice frame (msg_code, its data without msg_id) to uid: sent now if online, kept until acknowledged. */
    void notice(final long uid, final int code, final JsonObject data) {
        notices.execute(() -> {
            synchronized (ChatSocket.this) {
                long msgId = server.nextId();
                data.addProperty("msg_id", msgId);
                deliver(uid, o("msg_code", code, "data", data));
            }
        });
    }

    void deliver(long uid, JsonObject frame) {
        box(uid).put(num(obj(frame, "data"), "msg_id"), frame);
        if (online.containsKey(uid)) send(online.get(uid), frame);
    }

    /** Sends the kick-out frame (type 1 other device, 2 banned) to the channel of that session. */
    void kick(String sid, int type) {
        for (Channel ch : online.values()) {
            if (sid.equals(ch.getAttachment())) send(ch, o("msg_code", 3401, "data", o("type", type)));
        }
    }

    LinkedHashMap<Long, JsonObject> box(long uid) {
        LinkedHashMap<Long, JsonObject> box = pending.get(uid);
        if (box == null) pending.put(uid, box = new LinkedHashMap<>());
        return box;
    }

    static void send(Channel ch, JsonObject frame) {
        ch.write(frame.toString() + "\n");
    }
}
