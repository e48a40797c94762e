/*
 * Creates a fresh XmlBeanDefinitionReader on each call, bound to the given registry, so any
 * definitions it loads are registered there.
 */
package com.sysavio.neptune.sso.auth.spring;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class XmlBeanDefinitionReaderFactory {
    public XmlBeanDefinitionReader createBeanDefinitionReader(BeanDefinitionRegistry registry) {
        return new XmlBeanDefinitionReader(registry);
    }
}
