/*
 * Runs the template against an in-memory S3 server that is started before the Spring context is
 * built. The property hook makes a transient jclouds blob store with the buckets oss and named and
 * serves it through S3Proxy. It then points oss.endpoint at the proxy. The other oss settings come
 * from the test configuration, and the credentials must match the proxy's key pair for requests to
 * authenticate.
 */
package top.pririro.oss;

import static org.assertj.core.api.Assertions.assertThat;

import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class OssTemplateTest {
    static final byte[] BYTES = "hello".getBytes();

    @Autowired
    OssTemplate ossTemplate;

    @DynamicPropertySource
    static void startS3Proxy(DynamicPropertyRegistry registry) throws Exception {
        BlobStore blobStore = ContextBuilder.newBuilder("transient").buildView(BlobStoreContext.class).getBlobStore();
        blobStore.createContainerInLocation(null, "oss");
        blobStore.createContainerInLocation(null, "named");
        // Port 0 lets the proxy choose a free port, which getPort reads back after start. Requests
        // must be signed with V2 or V4 using this key pair.
        S3Proxy s3Proxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        s3Proxy.start();
        registry.add("oss.endpoint", () -> "http://127.0.0.1:" + s3Proxy.getPort());
    }

    static byte[] read(InputStream inputStream) throws IOException {
        // Try-with-resources on the existing variable closes the stream after reading, which
        // releases the S3 connection.
        try (inputStream) {
            return inputStream.readAllBytes();
        }
    }

    @Test
    void putExistsGetDelete() throws IOException {
        ossTemplate.putObject("a.txt", new ByteArrayInputStream(BYTES));
        ossTemplate.putObject("named", "b.txt", new ByteArrayInputStream(BYTES), CannedAccessControlList.PublicRead);
        assertThat(ossTemplate.exists("a.txt")).isTrue();
        assertThat(ossTemplate.notExists("named", "b.txt")).isFalse();
        // a.txt was stored only without a bucket name, so it must be absent from named.
        assertThat(ossTemplate.exists("named", "a.txt")).isFalse();
        assertThat(read(ossTemplate.get("a.txt"))).isEqualTo(BYTES);
        assertThat(read(ossTemplate.get("named", "b.txt"))).isEqualTo(BYTES);
        ossTemplate.delete("a.txt");
        assertThat(ossTemplate.notExists("a.txt")).isTrue();
    }

    @Test
    void presignedUrlsReadTheObject() throws IOException {
        ossTemplate.putObject("c.txt", new ByteArrayInputStream(BYTES));
        // The presigned URL is opened with no credentials, so the proxy has to accept its embedded
        // signature and one-minute expiry.
        assertThat(read(ossTemplate.generatePresignedUrl("c.txt", Duration.ofMinutes(1)).openStream())).isEqualTo(BYTES);
        // The amount-plus-TimeUnit overload must give an equally usable URL.
        assertThat(read(ossTemplate.generatePresignedUrl("c.txt", 1L, TimeUnit.MINUTES).openStream())).isEqualTo(BYTES);
    }
}
