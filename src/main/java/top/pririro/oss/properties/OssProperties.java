/*
 * Binds the oss.* settings into an immutable record used to build the S3 client.
 */
package top.pririro.oss.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "oss")
public record OssProperties(String endpoint, String region, String accessKey, String secretKey,
                            String defaultBucketName) {
}
