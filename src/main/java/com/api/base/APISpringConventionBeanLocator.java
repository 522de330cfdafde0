/*
 * Looks beans up in the Spring application context, optionally rewriting the requested name
 * through a String.format pattern.
 */
package com.api.base;

import org.framework.command.spring.SpringConventionBeanLocator;

public class APISpringConventionBeanLocator extends SpringConventionBeanLocator{
    private String nameFormat;

    @SuppressWarnings("unchecked")
    public <T> T getBean(String name) {
        // With nameFormat "%sService", getBean("user") looks up userService; a null nameFormat
        // leaves the name unchanged.
        String beanName = this.nameFormat!=null? String.format(this.nameFormat, name):name;
        return (T) getApplicationContext().getBean(beanName);
    }
    
    public String getNameFormat() {
        return nameFormat;
    }
    public void setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
    }
}
