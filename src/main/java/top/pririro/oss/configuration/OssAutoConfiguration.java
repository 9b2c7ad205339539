/*
 * Registers a DefaultOssTemplateImpl built from bound OssProperties as the OssTemplate bean.
 */
package top.pririro.oss.configuration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

import top.pririro.oss.DefaultOssTemplateImpl;
import top.pririro.oss.OssTemplate;
import top.pririro.oss.properties.OssProperties;

@EnableConfigurationProperties({OssProperties.class})
public class OssAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(OssTemplate.class)
    public OssTemplate ossTemplate(OssProperties ossProperties) {
        return new DefaultOssTemplateImpl(ossProperties);
    }
}
