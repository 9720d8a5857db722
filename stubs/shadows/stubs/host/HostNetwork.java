// Stand-in for what a phone's network has that Robolectric's host lacks, for the servers the runs
// start on this machine: a certificate authority the platform trusts (one made per run, put in the
// JVM's trust store setting), Android's default HTTPS host name check (the JVM's default refuses
// every name), and routes that point a named host (or an address the code names) at a server on
// this machine, as a setting of the run (the default ProxySelector), so no run reaches the outside.
package stubs.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class HostNetwork {
    private static HeldCertificate root;
    private static final Map<String, InetSocketAddress> routes = new ConcurrentHashMap<>();

    private HostNetwork() {
    }

    /** The run's certificate authority, trusted by the platform from the first call on. */
    static synchronized HeldCertificate root() {
        if (root == null) {
            root = new HeldCertificate.Builder().certificateAuthority(0).commonName("Robolectric host root").build();
            try {
                // the JVM's own authorities stay trusted beside the run's
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
                if (cacerts.exists()) {
                    try (java.io.FileInputStream in = new java.io.FileInputStream(cacerts)) {
                        store.load(in, null);
                    }
                } else {
                    store.load(null, null);
                }
                store.setCertificateEntry("host-root", root.certificate());
                File file = File.createTempFile("host-trust", ".p12");
                file.deleteOnExit();
                char[] password = "host-trust".toCharArray();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    store.store(out, password);
                }
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
                System.setProperty("javax.net.ssl.trustStoreType", store.getType());
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("no trust store", e);
            }
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
            ProxySelector previous = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    InetSocketAddress to = uri.getHost() == null ? null : routes.get(uri.getHost().toLowerCase());
                    if (to != null) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, to));
                    }
                    return previous == null ? Collections.singletonList(Proxy.NO_PROXY) : previous.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    if (previous != null) {
                        previous.connectFailed(uri, address, e);
                    }
                }
            });
        }
        return root;
    }

    /** A server certificate for these host names and addresses, issued by the run's authority. */
    public static HandshakeCertificates serverCertificates(String... names) {
        HeldCertificate.Builder b = new HeldCertificate.Builder().commonName(names[0]).signedBy(root());
        for (String name : names) {
            b.addSubjectAlternativeName(name);
        }
        return new HandshakeCertificates.Builder().heldCertificate(b.build(), root().certificate()).build();
    }

    /** Requests for {@code host} (a name or an address) go to {@code to} on this machine, as to a proxy. */
    public static void route(String host, InetSocketAddress to) {
        root();
        routes.put(host.toLowerCase(), to);
    }
}
