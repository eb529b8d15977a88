/*
 * Builds the protocol stack once and wires its parts by EventBus registration rather than direct
 * calls; the only direct chain is WriteL2 to WriteL1 to the shared PacketWriter. Each new
 * connection's output stream replaces the writer's stream, so the same stack serves every
 * reconnect.
 */
package app.emv.net;

import com.melvelia.datahub.io.PackageAssembler;
import com.melvelia.datahub.io.PacketWriter;
import com.melvelia.datahub.io.WriteL1;
import com.melvelia.datahub.io.WriteL2;
import com.melvelia.ky.oaf.datahub.session.Session;
import com.melvelia.ky.org.connect.ConnectManager;
import com.melvelia.ky.org.connect.Event;
import com.melvelia.pos.datahub.protocol.PackageUtils;
import com.melvelia.pos.datahub.protocol.ProtocolDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 把 SPP 连接和协议层接在默认 EventBus 上：Session 逐条收发指令，WriteL2/WriteL1 经 PacketWriter
 * 写到连接的输出流，PackageAssembler 把读到的数据拼成帧，ProtocolDispatcher 把应答转成设备事件，
 * ConnectManager 记下连接状态。只建一次。
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    private final Session session = new Session();
    private final PacketWriter packetWriter = new PacketWriter();

    private ConnectionManager() {
        session.setPackageUtils(new PackageUtils());
        WriteL1 writeL1 = new WriteL1();
        writeL1.setSender(packetWriter);
        WriteL2 writeL2 = new WriteL2();
        writeL2.setWriter(writeL1);

        // Registration happens in the constructor, so getInstance must run before the connection
        // posts its stream event; EventBus drops an event that has no subscriber.
        EventBus bus = EventBus.getDefault();
        bus.register(session);
        bus.register(writeL2);
        bus.register(writeL1);
        bus.register(new PackageAssembler());
        bus.register(new ProtocolDispatcher());
        // Registering this instance is what lets onOutputStreamReady receive stream events.
        bus.register(this);
        ConnectManager.registerEventBus();
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * 新连接：写到它的输出流，会话从头开始（上一个连接未完成的指令丢弃）。
     */
    @Subscribe
    public void onOutputStreamReady(Event.OutputStreamReady event) {
        packetWriter.setOutputStream(event.getOutputStream());
        session.reset();
    }
}
