package com.elrinix.pco.models;

/**
 * Where an API error comes from: the name of the request parameter, e.g. "name".
 */
public class ApiErrorSource {

    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return "ApiErrorSource{parameter='" + parameter + "'}";
    }
}
