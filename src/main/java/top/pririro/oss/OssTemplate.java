/*
 * Defines object-storage operations on S3 SDK request types, where each key-only overload fills in
 * getDefaultBucketName() and then falls through to the bucket-aware variant. The overloads
 * converge on five abstract methods (exists, putObject with a request, delete, get,
 * generatePresignedUrl with a request), so an implementation supplies only those and the default
 * bucket name. Presigned-URL expirations given as a Duration or an amount plus TimeUnit become an
 * absolute Date before the request is built.
 */
package top.pririro.oss;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.SmartInitializingSingleton;

/**
 * Extending SmartInitializingSingleton obliges implementations to supply
 * afterSingletonsInstantiated, which Spring calls once all singleton beans have been created.
 */
public interface OssTemplate extends SmartInitializingSingleton {
    default boolean exists(String key) {
        return exists(getDefaultBucketName(), key);
    }

    boolean exists(String bucketName, String key);

    default boolean notExists(String key) {
        return !exists(key);
    }

    default boolean notExists(String bucketName, String key) {
        return !exists(bucketName, key);
    }

    default void putObject(String key, InputStream inputStream) {
        putObject(getDefaultBucketName(), key, inputStream);
    }

    default void putObject(String key, InputStream inputStream, CannedAccessControlList acl) {
        putObject(getDefaultBucketName(), key, inputStream, acl);
    }

    default void putObject(String bucketName, String key, InputStream inputStream) {
        putObject(bucketName, key, inputStream, null);
    }

    /**
     * A null acl leaves the request without a canned ACL, so the request carries no explicit ACL;
     * metadata starts empty.
     */
    default void putObject(String bucketName, String key, InputStream inputStream, CannedAccessControlList acl) {
        PutObjectRequest request = new PutObjectRequest(bucketName, key, inputStream, new ObjectMetadata());
        if (Objects.nonNull(acl)) {
            request.setCannedAcl(acl);
        }
        putObject(request);
    }

    void putObject(PutObjectRequest request);

    default void delete(String key) {
        delete(getDefaultBucketName(), key);
    }

    void delete(String bucketName, String key);

    default InputStream get(String key) {
        return get(getDefaultBucketName(), key);
    }

    InputStream get(String bucketName, String key);

    default URL generatePresignedUrl(String key, Duration duration) {
        return generatePresignedUrl(getDefaultBucketName(), key, duration);
    }

    default URL generatePresignedUrl(String key, Long expire, TimeUnit timeUnit) {
        return generatePresignedUrl(getDefaultBucketName(), key, expire, timeUnit);
    }

    default URL generatePresignedUrl(String key, Date expiration) {
        return generatePresignedUrl(getDefaultBucketName(), key, expiration);
    }

    default URL generatePresignedUrl(String bucketName, String key, Duration duration) {
        // The expiration is now plus the duration, e.g. Duration.ofMinutes(5) yields current
        // millis + 300000.
        return generatePresignedUrl(bucketName, key, new Date(System.currentTimeMillis() + duration.toMillis()));
    }

    default URL generatePresignedUrl(String bucketName, String key, Long expire, TimeUnit timeUnit) {
        // The Long is unboxed by toMillis, so a null expire throws NullPointerException; 2 with
        // TimeUnit.HOURS adds 7200000 ms.
        return generatePresignedUrl(bucketName, key, new Date(System.currentTimeMillis() + timeUnit.toMillis(expire)));
    }

    default URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        // Every presign overload ends here, building a request with the absolute expiration.
        return generatePresignedUrl(new GeneratePresignedUrlRequest(bucketName, key).withExpiration(expiration));
    }

    URL generatePresignedUrl(GeneratePresignedUrlRequest request);

    /**
     * Bucket used by every overload that takes only a key.
     */
    String getDefaultBucketName();
}
