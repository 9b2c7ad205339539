package top.pririro.oss;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Puts each file named on the command line into the default bucket and prints its presigned URL.
 */
@SpringBootApplication
public class OssExample {
    public static void main(String[] args) throws IOException {
        OssTemplate ossTemplate = SpringApplication.run(OssExample.class, args).getBean(OssTemplate.class);
        for (String name : args) {
            try (InputStream inputStream = new FileInputStream(name)) {
                ossTemplate.putObject(name, inputStream);
            }
            System.out.println(ossTemplate.generatePresignedUrl(name, Duration.ofHours(1)));
        }
    }
}
