/*
 * Picks which authentication service bean definitions Spring loads. It takes the configured class
 * name, falling back to JdbcAuthenticationService when the name is blank. It then loads XML bean
 * definitions from classpath resources named after that class plus ".xml" into the bean factory
 * being post-processed. The reader comes from the injected XmlBeanDefinitionReaderFactory, which
 * must be set before postProcessBeanFactory runs.
 */
package com.sysavio.neptune.sso.auth.spring;

import com.sysavio.neptune.sso.auth.db.JdbcAuthenticationService;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

/**
 * @Description Varies the authentication service to use 
 */
public class AuthenticationServiceFactory implements BeanFactoryPostProcessor {
	private static Logger logger = Logger.getLogger(AuthenticationServiceFactory.class);

	private String className;

	private XmlBeanDefinitionReaderFactory beanDefinitionReaderFactory;

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		String clz = null;
		// Blank covers null, empty and whitespace-only names, so "  " also selects the default.
		if (StringUtils.isBlank(className)) {
			logger.info("no implementation defined for IAuthenticationServcie, will use the default "
					+ JdbcAuthenticationService.class.getName());
			clz = JdbcAuthenticationService.class.getName();
		} else {
			// The name becomes part of the resource path, so " a.B " would otherwise be looked up
			// as "classpath*: a.B .xml".
			clz = className.trim();
		}

		// The cast requires the bean factory to also be a BeanDefinitionRegistry, or a
		// ClassCastException is thrown.
		XmlBeanDefinitionReader reader = beanDefinitionReaderFactory
				.createBeanDefinitionReader((BeanDefinitionRegistry) beanFactory);
		// "classpath*:" gathers matching files from every classpath root. If no definitions are
		// loaded, context startup fails.
		if (reader.loadBeanDefinitions("classpath*:" + clz + ".xml") == 0) {
			throw new BeanCreationException("cannot load bean with class[" + clz + "]");
		}
	}

	@Autowired
	public void setBeanDefinitionReaderFactory(XmlBeanDefinitionReaderFactory beanDefinitionReaderFactory) {
		this.beanDefinitionReaderFactory = beanDefinitionReaderFactory;
	}
}
