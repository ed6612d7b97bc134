/* Stands in for the product-instance API of the workflow server: only the members this project calls. */
package com.brarotro.scrittura.remote;

public class CRIDMismatchException extends Exception {
}
