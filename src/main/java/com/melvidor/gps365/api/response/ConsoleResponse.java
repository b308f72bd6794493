/*
 * Empty response type with no fields or methods, so it carries no data.
 */
package com.melvidor.gps365.api.response;

public class ConsoleResponse {

}
