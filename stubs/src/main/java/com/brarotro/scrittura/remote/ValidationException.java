/* Stands in for the product-instance API of the workflow server: only the members this project calls. */
package com.brarotro.scrittura.remote;

public class ValidationException extends Exception {
}
