/*
 * String keys, separators and path templates that JSONHelper joins into request paths for the shop
 * script.
 */
package com.beltetro.utility;

public class Constants {

    /**
     * Used as a prefix with the product id in brackets, so it reads like "qty[4]=1".
     */
    public static final String PRODUCT_ID = "qty";
    public static final String PHONE_ID = "phone";
    public static final String EMAIL_ID = "email";
    public static final String FIO_ID = "fio";
    public static final String CITY_ID = "city";
    public static final String ADDRESS_ID = "address";

    public static final String AND = "&";
    public static final String EQ_SYMB = "=";

    //resources
    public static final String POST_ORDER = "/script.php?action=checkout";
    /**
     * The %d slots are filled by String.format; the list template takes the parent id, the first
     * index and the last index.
     */
    public static final String GET_SINGLE_REQUEST_TEMPLATE = "/script.php?action=get&product_id=%d";
    public static final String GET_LIST_REQUEST_TEMPLATE = "/script.php?action=get&parent=%d&from=%d&to=%d";
    //resources

}
