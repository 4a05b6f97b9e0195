package unnamed;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;

/**
 * One chat socket connection (Netty 3). Frames are UTF-8 JSON texts, one per line; received frames
 * go to TcpClientHandler as strings.
 */
public class TcpConnection {

    public static final String TAG = "TcpConnection";
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int CONNECT_TIMEOUT_MS = 10000;
    public static final int MAX_FRAME_LENGTH = 1024 * 1024;

    public final ServerConfig serverConfig;
    public ClientBootstrap bootstrap;
    public Channel channel;
    /**
     * Set by close2, so the close it causes does not start a reconnect.
     */
    public volatile boolean closed;

    public TcpConnection(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * Connects and waits for the result; the handler's channel id is set to this channel.
     */
    public void connect() throws ConnectException {
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("connectTimeoutMillis", CONNECT_TIMEOUT_MS);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(
                        new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, Delimiters.lineDelimiter()),
                        new StringDecoder(UTF8),
                        new StringEncoder(UTF8),
                        new TcpClientHandler());
            }
        });
        ChannelFuture future = bootstrap.connect(new InetSocketAddress(serverConfig.ip, serverConfig.port));
        // Known before channelConnected fires, so the handler's first auth frame is not dropped
        // and its reply is not taken for one from an older channel.
        channel = future.getChannel();
        TcpClientHandler.channelId = channel.getId();
        future.awaitUninterruptibly(CONNECT_TIMEOUT_MS + 1000);
        if (!future.isSuccess()) {
            Throwable cause = future.getCause();
            bootstrap.releaseExternalResources();
            ConnectException e = new ConnectException("connect " + serverConfig + " failed: " + cause);
            if (cause != null) e.initCause(cause);
            throw e;
        }
        LogUtil2.info(TAG, "connected " + serverConfig + " channel " + channel.getId());
    }

    public boolean isConnected2() {
        return channel != null && channel.isConnected();
    }

    /**
     * Sends one frame; type only names it in the log.
     */
    public void sendMsg(String type, String msg) {
        if (!isConnected2()) {
            LogUtil2.info(TAG, "sendMsg " + type + ": not connected");
            return;
        }
        LogUtil2.info(TAG, "sendMsg " + type + ":" + msg);
        channel.write(msg + "\n");
    }

    /**
     * Whether a lost connection should be made again: not after close2, and only while logged in.
     */
    public boolean reconnect() {
        return !closed && TcpManager.isLoggedIn();
    }

    /**
     * Closes the channel; with wait, blocks until it is closed. The I/O threads are released in the
     * background.
     */
    public void close2(boolean wait) {
        closed = true;
        if (channel != null) {
            ChannelFuture future = channel.close();
            if (wait) {
                future.awaitUninterruptibly(3000);
            }
        }
        final ClientBootstrap b = bootstrap;
        if (b != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    b.releaseExternalResources();
                }
            }, "TcpConnection-release").start();
        }
    }
}
