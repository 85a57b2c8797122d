/*
 * Talks to the shop's HTTP script. It builds relative query paths from the Constants templates,
 * turns them into absolute URLs using the protocol and host read from app resources, downloads the
 * body with a GET, and parses the JSON into ListItem objects or an order status. getItems and
 * getSingleItem both go through getItemsByQuery, while makeOrder joins product and contact
 * parameters and reads back a status field. Network and parse errors are logged and never thrown,
 * so callers see an empty list, null or an empty string instead. checkConn is a separate
 * connectivity check, and getListOfShopCoords returns data built in code.
 */
package com.beltetro.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.beltetro.entity.GMapInfo;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.App;
import com.beltetro.view.custom.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to access market app API
 * checkConn(Context ctx) - check for internet connection, returns true or false
 * getItems(int parentId, int offset, int limit, String text) - return child items of the given parent (any represents by ListItem)
 *
 * @see ListItem for java-representation of one leaf
 */
public class JSONHelper {


    /**
     * Starts with '&' because it is appended to a list path whose template already contains '?'.
     */
    public static final String FILTER_TEXT = "&filter_text=";

    /**
     * get raw JSON by remote URL by network
     *
     * @param url - url
     * @return return's JSON if possible
     */
    private String getJSONString(String url) {
        // The builder stays empty on a non-200 status or an exception, so every caller treats ""
        // as a failed download.
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse httpResp = client.execute(httpGet);
            StatusLine statusLine = httpResp.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = httpResp.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // readLine drops line breaks, so a multi-line body is joined without separators.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                content.close();
            } else {
                // The status code is passed as the log tag, not in the message.
                Log.e("Status code = " + statusCode, "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static String getURLByQuery(String query) {
        URL url = null;
        try {
            String prot = App.getContext().getResources().getString(R.string.base_protocol);
            String host = App.getContext().getResources().getString(R.string.base_host);
            URI uri = new URI(prot, host, query, null);
            url = uri.toURL();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url.toString().replace("%3F", "?");
    }

    /**
     * make order
     *
     * @param items   - list of items to buy
     * @param phone   - (phone) contact numcber,	- telephone number,	optional,
     * @param email   - email,  optional
     * @param fio     - (fio)   Person name,	optional
     * @param city    - (city)  City name,	optional
     * @param address - (address) delivery address, optional
     * @return status on order
     */
    public String makeOrder(List<ListItem> items, String phone, String email, String fio, String city, String address) {
        String response = null;
        // A null or empty list gives null; after this point any failure gives "" instead.
        if (items == null || items.size() == 0) return null;
        response = "";

        String productsString = buildItemsQuery(items);
        if (productsString == null || productsString.length() <= 0) return response;
        StringBuilder userInput = initUserCred(phone, email, fio, city, address);
        // For example, "/script.php?action=checkout&qty[4]=1&qty[7]=2&phone=5551234&email=..."
        // before the protocol and host are added.
        String orderURL = Constants.POST_ORDER + Constants.AND + productsString + Constants.AND + userInput.toString();
        String resp = getJSONString(getURLByQuery(orderURL));
        try {
            // An empty string means getJSONString failed, so response stays "".
            if (resp.length() > 0) {
                JSONObject menuObject = new JSONObject(resp);
                if (menuObject != null) {
                    // getJSONObject and getString throw JSONException when "rows" or "status" is
                    // missing; the catch below then leaves response as "".
                    JSONObject rows = menuObject.getJSONObject("rows");
                    if (rows != null) {
                        response = rows.getString("status");
                    }
                }
            }
        } catch (Exception e) {
            final String msg = "Error in getting json " + e.getMessage();
            Log.e(this.getClass().getSimpleName(), msg);
        }
        return response;
    }

    /**
     * Any null field is replaced by a fixed fallback, and dashes are stripped from the phone, so
     * "555-12-34" becomes "5551234". Values are appended as given, and the fields always come in
     * the order phone, email, fio, city, address.
     */
    private StringBuilder initUserCred(String phone, String email, String fio, String city, String address) {
        StringBuilder res = new StringBuilder();
        res
                .append(Constants.PHONE_ID).append(Constants.EQ_SYMB).append(phone == null ? "123123" : phone.replaceAll("-", "")).append(Constants.AND)
                .append(Constants.EMAIL_ID).append(Constants.EQ_SYMB).append(email == null ? "default@mail.example" : email).append(Constants.AND)
                .append(Constants.FIO_ID).append(Constants.EQ_SYMB).append(fio == null ? "defFio" : fio).append(Constants.AND)
                .append(Constants.CITY_ID).append(Constants.EQ_SYMB).append(city == null ? "defcity" : city).append(Constants.AND)
                .append(Constants.ADDRESS_ID).append(Constants.EQ_SYMB).append(address == null ? "defaddr" : address);
        return res;
    }

    /**
     * return request part containing information about products and it quantity
     *
     * @param items - list of items
     * @return - query part
     */

    private String buildItemsQuery(List<ListItem> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ListItem elem = items.get(i);
                //notation for products and quantity: qty[4]=1
                sb.append(Constants.PRODUCT_ID).append("[" + elem.getId() + "]").append(Constants.EQ_SYMB).append(elem.getQuantity());
                if (i < items.size() - 1) {
                    sb.append(Constants.AND);
                }
            }
        }
        return sb.toString();
    }

    /**
     * get list of child items of the given parent, optionally filtered by text
     *
     * @return list of items
     */

    public List<ListItem> getItems(int parentId, int offset, int limit, String text) {
        // The "to" index is inclusive: offset 20 with limit 10 requests from=20&to=29. A limit of
        // 0 makes "to" smaller than "from".
        String qS = String.format(Constants.GET_LIST_REQUEST_TEMPLATE, parentId, offset, offset + limit - 1);
        if (text != null && text.length() > 0) {
            // The filter text is appended as-is, and getURLByQuery then quotes any characters that
            // are illegal in a path.
            qS += JSONHelper.FILTER_TEXT + text;
        }
        return getItemsByQuery(qS);
    }

    public boolean isLeaf(ListItem node) {
        // A negative price marks a non-leaf node. A zero or NaN price counts as a leaf.
        return !(node.getPrice() < 0);
    }

    public ListItem getSingleItem(int productId) {
        String qS = String.format(Constants.GET_SINGLE_REQUEST_TEMPLATE, productId);
        ArrayList<ListItem> elems = getItemsByQuery(qS);
        ListItem result = null;
        // Returns the first parsed item, or null when the download or parsing produced nothing.
        if (elems != null && elems.size() > 0) {
            result = elems.get(0);
        }
        return result;
    }

    /**
     * get items  by defined request
     */
    ArrayList<ListItem> getItemsByQuery(String qS) {
        ArrayList<ListItem> items = new ArrayList<>();
        String resp = getJSONString(getURLByQuery(qS));
        try {
            if (resp.length() > 0) {
                JSONArray menuObject;
                try {
                    // The server may reply with a bare array or with an object that wraps the
                    // array under "rows". If neither form parses, the exception reaches the outer
                    // catch and the list stays empty.
                    menuObject = new JSONArray(resp);
                } catch (JSONException e) {
                    JSONObject obj = new JSONObject(resp);
                    menuObject = obj.getJSONArray("rows");
                }
                Log.i(this.getClass().getSimpleName(), "" + menuObject.length());
                for (int index = 0; index < menuObject.length(); index++) {
                    ListItem item = new ListItem();
                    {
                        JSONObject obj = menuObject.getJSONObject(index);
                        // id, parent and weight arrive as decimal strings. A non-numeric value
                        // throws, which stops the loop at the outer catch, and the items added
                        // before it are still returned.
                        int id_elem = Integer.parseInt(obj.getString("id"));
                        item.setId(id_elem);
                        if (obj.has("parent")) {
                            int parent_id = Integer.parseInt(obj.getString("parent"));
                            item.setParentId(parent_id);
                        }
                        if (obj.has("weight")) {
                            int sortWeight = Integer.parseInt(obj.getString("weight"));
                            item.setSortWeight(sortWeight);
                        }
                        if (obj.has("count(ft.id)")) {
                            // Unlike the other numeric fields, this count is Base64-encoded, and
                            // decodeInt returns 0 if it cannot be read.
                            int pictureNumber = Base64Decoder.decodeInt(obj.getString("count(ft.id)"));
                            item.setPictureNumber(pictureNumber);
                        }
                        if (obj.has("title")) {
                            String title = obj.getString("title");
                            item.setName(title);
                        }
                        if (obj.has("desc")) {
                            String desc = obj.getString("desc");
                            String transformedDesc = translateHtmlSymbols(desc);
                            item.setDescription(transformedDesc);
                        }
                        if (obj.has("price")) {
                            // Float.parseFloat failing here also ends the whole loop, the same way
                            // a bad id does.
                            item.setPrice(Float.parseFloat(obj.getString("price")));
                        }
                        if (obj.has("icon")) {
                            item.setPictureUrl(obj.getString("icon"));
                        }
                        if (obj.has("foto")) {
                            // When present, "foto" overrides any picture number set from the count
                            // field. A string counts as one picture, and an array counts as many
                            // pictures as it has string entries.
                            Object foto = obj.get("foto");
                            if (foto instanceof String) {
                                item.setPictureNumber(1);
                                item.setBigPictureUrls(foto.toString());
                            }
                            if (foto instanceof JSONArray) {
                                JSONArray array = (JSONArray) foto;
                                List<String> strings = new ArrayList<>();
                                for (int k = 0; k < (array).length(); k++) {
                                    Object e = array.get(k);
                                    // Non-string entries are skipped, so both the count and the
                                    // joined URLs cover only the kept strings.
                                    if (e instanceof String) {
                                        strings.add(e.toString());
                                    }
                                }
                                // For example, ["a.jpg","b.jpg"] becomes "a.jpg#=#b.jpg", which
                                // StringArraySerializer.deserializeStringsArray splits back apart.
                                String bp = StringArraySerializer.serializeStringsArray(strings.toArray(new String[strings.size()]));
                                item.setPictureNumber(strings.size());
                                item.setBigPictureUrls(bp);
                            }
                        }
                    }
                    items.add(item);
                }
            }
        } catch (Exception e) {
            final String msg = "Error in getting json " + e.getMessage();
            Log.e(this.getClass().getSimpleName(), msg);
        }
        return items;
    }

    private String translateHtmlSymbols(String str) {
        if (str == null)
            return null;
        // replaceAll treats its pattern as a regex, but these entity patterns contain no regex
        // metacharacters.
        String transformedDesc = str.replaceAll("&lt;", "<");
        transformedDesc = transformedDesc.replaceAll("&gt;", ">");
        transformedDesc = transformedDesc.replaceAll("&quot;", "\"");
        // &amp; is replaced last so "&amp;lt;" becomes "&lt;" and is not decoded twice.
        transformedDesc = transformedDesc.replaceAll("&amp;", "&");
        return transformedDesc;
    }

    public static boolean checkConn(Context ctx) {
        boolean isOnline = false;
        ConnectivityManager conMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // All three checks must pass. With no active network, getActiveNetworkInfo returns null
        // and the result is false.
        isOnline = netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
        return isOnline;
    }

    public List<GMapInfo> getListOfShopCoords() {
        // Builds three fixed entries in code with their coordinates, names, addresses, hours and
        // descriptions; nothing is fetched from the network.
        GMapInfo first = new GMapInfo();
        first.setLatitude(54.864194);
        first.setLongitude(83.101722);
        first.setName("Северный рынок _1");
        first.setAddress("Северный рынок, садовая");

        first.setWorktime("круглосуточно");
        first.setDescription("Магазин на Садовой");

        GMapInfo second = new GMapInfo();
        second.setLatitude(54.867902);
        second.setLongitude(83.093848);
        second.setName("Северный рынок _2");
        second.setWorktime("круглосуточно");

        second.setAddress("Северный рынок, лесная");
        second.setDescription("Магазин на Лесной");

        GMapInfo third = new GMapInfo();
        third.setLatitude(54.838843);
        third.setLongitude(83.105488);
        third.setName("Северный рынок _3");
        third.setWorktime("круглосуточно");
        third.setAddress("Северный рынок, речной");
        third.setDescription("Магазин на Речном");
        List<GMapInfo> infos = new ArrayList<GMapInfo>();
        infos.add(first);
        infos.add(second);
        infos.add(third);
        return infos;
    }


}
