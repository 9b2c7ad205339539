/*
 * Adapts the OssTemplate operations to an AmazonS3 client. The constructor only stores the
 * configuration. The client is built later, in afterSingletonsInstantiated, from the endpoint, the
 * region and a static key pair. The exists, put, delete, get and presign calls delegate straight
 * to that client, so they must not run before that callback.
 */
package top.pririro.oss;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.InputStream;
import java.net.URL;

import top.pririro.oss.properties.OssProperties;

/**
 * Hands each call on to an AmazonS3 client that is built once all singletons exist.
 */
public class DefaultOssTemplateImpl implements OssTemplate {
    private final OssProperties ossProperties;

    /**
     * Stays null until afterSingletonsInstantiated assigns it, which is why it cannot be final.
     */
    private AmazonS3 amazonS3;

    public DefaultOssTemplateImpl(OssProperties ossProperties) {
        this.ossProperties = ossProperties;
    }

    @Override
    public void afterSingletonsInstantiated() {
        // A fixed endpoint plus region is used instead of the SDK's region-based endpoint lookup,
        // so any S3-compatible server can be targeted.
        amazonS3 = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(ossProperties.endpoint(), ossProperties.region()))
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(ossProperties.accessKey(), ossProperties.secretKey())))
                .build();
    }

    @Override
    public boolean exists(String bucketName, String key) {
        return amazonS3.doesObjectExist(bucketName, key);
    }

    @Override
    public void putObject(PutObjectRequest request) {
        amazonS3.putObject(request);
    }

    @Override
    public void delete(String bucketName, String key) {
        amazonS3.deleteObject(bucketName, key);
    }

    @Override
    public InputStream get(String bucketName, String key) {
        // The returned content stream holds the HTTP connection open until the caller closes it.
        return amazonS3.getObject(bucketName, key).getObjectContent();
    }

    @Override
    public URL generatePresignedUrl(GeneratePresignedUrlRequest request) {
        return amazonS3.generatePresignedUrl(request);
    }

    @Override
    public String getDefaultBucketName() {
        return ossProperties.defaultBucketName();
    }
}
