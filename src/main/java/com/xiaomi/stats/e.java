/*
 * Singleton that buffers statistics records and packs them into size-limited batches for upload.
 * a(XMPushService, connection) must run first, because it creates e_3, which f() and b(int) read.
 * a(int) switches uploading on for a window of c milliseconds starting at d_3. d() ends that
 * window once it has expired and then reports whether anything is pending. e() uses d() to decide
 * whether to build a batch.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.af;
import com.xiaomi.smack.util.h;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.l;

public class e {
    private String a_3;
    private boolean b_3 = false;
    private long d_3;
    private int c;
    private com.xiaomi.channel.commonutils.stats.a f_2 = com.xiaomi.channel.commonutils.stats.a.a();
    private d e_3;

    /**
     * The single instance is created when this holder class is first loaded, on the first call to
     * a() or b(). JVM class initialisation makes that creation happen once.
     */
    static class a {
        static final e a = new e();
    }

    private com.xiaomi.push.thrift.b a(com.xiaomi.channel.commonutils.stats.a.a_2 stats) {
        // An item whose a is 0 is passed on as is only if its c is already a packet; otherwise it
        // yields null and is dropped. Any other item becomes a fresh packet from f(), with a and b
        // copied in.
        if (stats.a == 0) {
            return stats.c instanceof com.xiaomi.push.thrift.b ? (com.xiaomi.push.thrift.b) stats.c : null;
        } else {
            com.xiaomi.push.thrift.b counterPacket = f();
            counterPacket.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
            counterPacket.c(stats.a);
            counterPacket.c(stats.b);
            return counterPacket;
        }
    }

    // Takes buffered items from the end until the serialized size passes the limit
    private com.xiaomi.push.thrift.c b(int granularSize) {
        com.xiaomi.push.thrift.b packet;
        List<com.xiaomi.push.thrift.b> packets = new ArrayList<>();
        com.xiaomi.push.thrift.c batch = new com.xiaomi.push.thrift.c(this.a_3, packets);
        if (!com.xiaomi.channel.commonutils.network.d.e(this.e_3.a_3)) {
            batch.a(com.xiaomi.push.service.f.d(this.e_3.a_3));
        }
        org.apache.thrift.transport.b sizeCounter = new org.apache.thrift.transport.b(granularSize);
        org.apache.thrift.protocol.f protocol = new l.a().a(sizeCounter);
        try {
            // The batch header is written first, so its bytes count toward the limit; a write
            // failure is ignored.
            batch.b(protocol);
        } catch (org.apache.thrift.f ignored) {
        }
        LinkedList<com.xiaomi.channel.commonutils.stats.a.a_2> pending = this.f_2.c();
        try {
            while (pending.size() > 0) {
                packet = a(pending.getLast());
                if (packet != null) {
                    packet.b(protocol);
                }
                // The packet that pushes the count past the limit is neither added nor removed, so
                // it stays for the next batch. With a limit of 375, a 100-byte header and 150-byte
                // packets, the first packet reaches 250 and is kept, while the second reaches 400
                // and stops the loop. Items that map to null are still removed.
                if (sizeCounter.a_() > granularSize) {
                    break;
                }
                if (packet != null) {
                    packets.add(packet);
                }
                pending.removeLast();
            }
        } catch (NoSuchElementException | org.apache.thrift.f ignored) {
        }
        com.xiaomi.channel.commonutils.logger.b.a("stat approximate size = " + sizeCounter.a_());
        return batch;
    }

    public static e a() {
        return a.a;
    }

    static d b() {
        return a.a.e_3;
    }

    private void g() {
        if (this.d_3 == 0) {
            this.d_3 = System.currentTimeMillis();
        }
    }

    private void h() {
        // Uploading switches off once more than c milliseconds have passed since d_3; clearing d_3
        // lets g() start a new window later.
        if (this.b_3 && System.currentTimeMillis() - this.d_3 > ((long) this.c)) {
            this.b_3 = false;
            this.d_3 = 0;
        }
    }

    // Interval is given in seconds and capped at seven days
    public void a(int uploadIntervalInSeconds) {
        // Zero or negative values leave everything unchanged. 3600 seconds becomes 3,600,000 ms.
        // 1,000,000 seconds would be 10⁹ ms, so it is capped at 604,800,000. The multiplication is
        // done in long to avoid int overflow.
        if (uploadIntervalInSeconds > 0) {
            this.b_3 = true;
            int millis = (int) Math.min(uploadIntervalInSeconds * 1000L, 604800000L);
            if (millis > 604800000) {
                millis = 604800000;
            }
            // g() only stamps a start time when none is set, so changing the interval mid-window
            // keeps the original start.
            if (this.c != millis) {
                this.c = millis;
                g();
            }
        }
    }

    public synchronized void a(XMPushService service, com.xiaomi.smack.l connection) {
        // Each call replaces e_3 and resets a_3, which is passed into every batch that b builds.
        this.e_3 = new d(service);
        this.a_3 = "";
        if (connection != null) {
            connection.a(this.e_3);
        }
        af.a().a(new f(this));
    }

    synchronized void a(com.xiaomi.push.thrift.b pstats) {
        this.f_2.a(pstats);
    }

    public boolean c() {
        return this.b_3;
    }

    boolean d() {
        // h() runs first so that an expired window turns off before the check. The result is true
        // only while enabled and with at least one buffered item.
        h();
        if (this.b_3 && this.f_2.b() > 0) {
            return true;
        }
        return false;
    }

    synchronized com.xiaomi.push.thrift.c e() {
        // The limit is 375 when d.e(h.a()) is false and 750 when it is true. The result is null
        // when d() reports nothing to send.
        return d() ? b(!com.xiaomi.channel.commonutils.network.d.e(h.a()) ? 375 : 750) : null;
    }

    com.xiaomi.push.thrift.b f() {
        com.xiaomi.push.thrift.b packet = new com.xiaomi.push.thrift.b();
        packet.a(com.xiaomi.channel.commonutils.network.d.f(this.e_3.a_3));
        // a_3 and c_3 are fixed at 0 and 1, and the timestamp is in whole seconds. e_3 must
        // already be set by the initialiser.
        packet.a_3 = 0;
        packet.c_3 = 1;
        packet.d((int) (System.currentTimeMillis() / 1000));
        if (this.e_3.b != null) {
            packet.e(this.e_3.b.e());
        }
        return packet;
    }
}
