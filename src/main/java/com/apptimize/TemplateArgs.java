/*
 * Pairs a template string with its argument array, both stored without copying.
 */
package com.apptimize;

class TemplateArgs {

    private String template;
    private Object[] args;

    public TemplateArgs(String template, Object[] args) {
        this.template = template;
        this.args = args;
    }
}
