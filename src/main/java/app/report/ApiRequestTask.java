/*
 * Performs one call to the speed-check web API on a background thread and hands the parsed answer
 * to a Handler as a Bundle. doInBackground picks the URL from type and sends a GET, or for method
 * "post" a form-encoded POST carrying body as the json field. It returns the whole response text,
 * or "" on any failure. onPostExecute then turns that text into Bundle keys: the user, ISP and
 * server lists for initRequest, and the stored result's id and URL for storeOnServer. Parsing an
 * initRequest answer also writes the user number into the owning ResultReporter, which later sends
 * it with the report.
 */
package app.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import app.model.NetworkScanState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequestTask extends AsyncTask<Boolean, Void, String> {
    /**
     * Receives the result Bundle through a direct handleMessage call on the thread running
     * onPostExecute. When null, the answer is downloaded but never parsed or delivered.
     */
    public final Handler callback;
    /**
     * Gets userNum written while an initRequest answer is parsed; no other branch touches it.
     */
    public final ResultReporter reporter;
    /**
     * "initRequest" and "storeOnServer" each select a query string and a parsing branch. Any other
     * value calls the bare endpoint and delivers a Bundle holding only "type".
     */
    public final String type;
    /**
     * For initRequest this is a query suffix appended as is, so it must start with "&". For a POST
     * it is URL-encoded into the json form field.
     */
    public final String body;
    /**
     * Only the exact lower-case "post" sends a POST; any other value leaves the connection at its
     * default GET.
     */
    public final String method;

    /**
     * Stores the arguments only. Nothing runs until execute is called, and as with any AsyncTask
     * an instance can be executed once.
     */
    public ApiRequestTask(ResultReporter reporter, String method, String type, String body, Handler callback) {
        this.reporter = reporter;
        this.type = type;
        this.body = body;
        this.callback = callback;
        this.method = method;
    }

    /**
     * The Boolean arguments are not read. A null type or method throws inside the outer try, which
     * logs and returns "". URL and network errors are caught closer in and only printed.
     */
    @Override
    public final String doInBackground(Boolean[] init) {
        URL url;
        // Declared outside the try so the outer catch can log which URL failed; it stays "" if the
        // failure comes before it is set.
        String callUrl = "";
        String method = this.method;

        try {
            String type = this.type;
            String body = this.body;
            // The API's base URL is a setting; runs and tests point it at a server on this machine.
            String apiUrl = System.getProperty("api.url", "https://api.speedcheck.example/");

            if (type.equals("initRequest")) {
                // With the body "&app_version=3&app_hash=0..." the URL becomes base +
                // "ca/api.php?t=initRequest&app_version=3&app_hash=0...", so the base must end
                // with "/".
                callUrl = apiUrl + "ca/api.php?t=initRequest" + body;
            } else if (type.equals("storeOnServer")) {
                // The POST body repeats t=storeOnServer, so the server sees it both in the query
                // and in the form.
                callUrl = apiUrl + "ca/api.php?t=storeOnServer";
            } else {
                callUrl = apiUrl + "ca/api.php";
            }

            String caUrl = callUrl;

            if (caUrl.length() > 0) {
                try {
                    url = new URL(caUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    // Both limits are 10,000 ms. A server that stays silent ends in a
                    // SocketTimeoutException, an IOException, so the task returns "".
                    urlConnection.setReadTimeout(10 * 1000);
                    urlConnection.setConnectTimeout(10 * 1000);

                    if (method.equals("post")) {
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        // Opening the output stream connects, so the method and the input/output
                        // flags must be set before this call.
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        // The form layout is fixed: whatever type says, a POST sends
                        // t=storeOnServer plus the URL-encoded body as json. For example, {"a":1}
                        // becomes json=%7B%22a%22%3A1%7D.
                        writer.write("t=storeOnServer&json=" + URLEncoder.encode(body, "UTF-8"));
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    // For an HTTP error status this throws IOException, so error pages never come
                    // back as text. The reader uses the platform's default charset, unlike the
                    // UTF-8 writer.
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String temp, resultStr = "";

                    // Each line regains a trailing "\n", so "a\r\nb" comes back as "a\nb\n". An
                    // empty response gives "", which onPostExecute treats as a failure.
                    while ((temp = bufferedReader.readLine()) != null) {
                        resultStr += temp + "\n";
                    }

                    bufferedReader.close();

                    return resultStr;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return "";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();

            // Only exceptions other than URL and I/O errors reach here, and they are recorded in
            // the shared scan log with the URL; the task still returns "".
            NetworkScanState.getInstance().logLines.add("api (Exception " + callUrl + "): " + exceptionAsString);

            e.toString();
        }

        return "";
    }

    /**
     * Runs on the UI thread after doInBackground and calls callback.handleMessage directly instead
     * of queueing the Message, so the handler's code runs before this method returns. Every
     * delivered Bundle carries "type"; which other keys appear depends on the type and on whether
     * parsing worked.
     */
    @Override
    public final void onPostExecute(String resultStr) {
        // An empty storeOnServer answer still reaches the callback, if any, with empty ids, so the
        // receiver is never left waiting. For initRequest, an empty string fails JSON parsing and
        // becomes "initRequestFail" below.
        if (resultStr.length() == 0 && this.type.equals("storeOnServer") && callback != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", this.type);
            bundle.putString("result_id", "");
            bundle.putString("result_url", "");
            msg.setData(bundle);
            callback.handleMessage(msg);
        } else if (callback != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("type", this.type);
            JSONObject jsonObj;
            String type = this.type;

            try {
                // Throws JSONException for "" or for non-JSON text, which lands in the catch at
                // the end.
                jsonObj = new JSONObject(resultStr);

                if (type.equals("initRequest")) {
                    // Seconds since the epoch, truncated to int: for example, 5,000,500 ms gives
                    // 5,000.
                    int time_utc = (int) (System.currentTimeMillis() / 1000);
                    String user_string = jsonObj.getJSONObject("user").getString("string");
                    bundle.putString("user_ip", jsonObj.getJSONObject("user").getString("ip"));
                    bundle.putInt("user_num", jsonObj.getJSONObject("user").getInt("num"));
                    // Written before any required section is read, so the reporter keeps this
                    // value even when a later key is missing and the answer becomes
                    // initRequestFail. sendReport sends it as api_time.
                    reporter.userNum = jsonObj.getJSONObject("user").getInt("num");
                    // the user string is dropped once more than 1219123 seconds have passed since "num"
                    if (time_utc > jsonObj.getJSONObject("user").getInt("num") + 1219123) {
                        user_string = "";
                    }
                    // Without an "isp" object the same keys are still set, to 0 and "", so
                    // receivers can read them unconditionally.
                    if (jsonObj.has("isp")) {//user isp - ok
                        bundle.putInt("isp_id", jsonObj.getJSONObject("isp").getInt("id"));
                        bundle.putString("isp_title", jsonObj.getJSONObject("isp").getString("title"));
                        bundle.putString("isp_url", jsonObj.getJSONObject("isp").getString("url"));
                        bundle.putString("isp_support_email", jsonObj.getJSONObject("isp").getString("support_email"));
                        bundle.putString("ip_iperf", jsonObj.getJSONObject("isp").getString("ip_iperf"));
                    } else {//user not isp - ok
                        bundle.putInt("isp_id", 0);
                        bundle.putString("isp_title", "");
                        bundle.putString("isp_url", "");
                        bundle.putString("isp_support_email", "");
                        bundle.putString("ip_iperf", "");
                    }
                    bundle.putString("user_string", user_string);


                    //ISP Server                    
                    if (jsonObj.has("server_isp")) {
                        JSONObject server_isp = jsonObj.getJSONObject("server_isp");
                        bundle.putString("server_isp_hostname", server_isp.getString("hostname"));
                        bundle.putString("server_isp_title", server_isp.getString("title"));
                        bundle.putString("server_isp_country", server_isp.getString("country"));
                        bundle.putString("server_isp_city", server_isp.getString("city"));
                        // servername repeats title, port holds port_http and ports holds
                        // port_https. Every server entry below uses the same pairing.
                        bundle.putString("server_isp_servername", server_isp.getString("title"));
                        bundle.putInt("server_isp_dist", server_isp.getInt("dist"));
                        bundle.putInt("server_isp_port", server_isp.getInt("port_http"));
                        bundle.putInt("server_isp_ports", server_isp.getInt("port_https"));
                        bundle.putDouble("server_isp_gps_lat", server_isp.getDouble("gps_lat"));
                        bundle.putDouble("server_isp_gps_lng", server_isp.getDouble("gps_lng"));
                    }

                    //Internet Server                    
                    JSONObject server_internet = jsonObj.getJSONObject("server_internet");
                    // The server_internet lookup above throws when the key is missing, which ends
                    // parsing as initRequestFail.
                    bundle.putString("server_internet_hostname", server_internet.getString("hostname"));
                    bundle.putString("server_internet_title", server_internet.getString("title"));
                    bundle.putString("server_internet_country", server_internet.getString("country"));
                    bundle.putString("server_internet_city", server_internet.getString("city"));
                    bundle.putString("server_internet_servername", server_internet.getString("title"));
                    bundle.putInt("server_internet_dist", server_internet.getInt("dist"));
                    bundle.putInt("server_internet_port", server_internet.getInt("port_http"));
                    bundle.putInt("server_internet_ports", server_internet.getInt("port_https"));
                    bundle.putDouble("server_internet_gps_lat", server_internet.getDouble("gps_lat"));
                    bundle.putDouble("server_internet_gps_lng", server_internet.getDouble("gps_lng"));

                    //Multi Servers                    
                    JSONArray server_multi = jsonObj.getJSONArray("server_multi");
                    // Entries are flattened into indexed keys. With two servers the Bundle holds
                    // m_server_count 2 plus m_hostname_0, m_hostname_1 and so on, so receivers
                    // must loop up to the count.
                    bundle.putInt("m_server_count", server_multi.length());
                    for (int i = 0; i < server_multi.length(); i++) {
                        bundle.putString("m_hostname_" + i, server_multi.getJSONObject(i).getString("hostname"));
                        bundle.putString("m_title_" + i, server_multi.getJSONObject(i).getString("title"));
                        bundle.putString("m_country_" + i, server_multi.getJSONObject(i).getString("country"));
                        bundle.putString("m_city_" + i, server_multi.getJSONObject(i).getString("city"));
                        bundle.putString("m_servername_" + i, server_multi.getJSONObject(i).getString("title"));
                        bundle.putInt("m_dist_" + i, server_multi.getJSONObject(i).getInt("dist"));
                        bundle.putInt("m_port_" + i, server_multi.getJSONObject(i).getInt("port_http"));
                        bundle.putInt("m_ports_" + i, server_multi.getJSONObject(i).getInt("port_https"));
                        bundle.putDouble("m_gps_lat_" + i, server_multi.getJSONObject(i).getDouble("gps_lat"));
                        bundle.putDouble("m_gps_lng_" + i, server_multi.getJSONObject(i).getDouble("gps_lng"));
                    }

                    //Servers                    
                    JSONArray servers = jsonObj.getJSONArray("servers");
                    // Same scheme without the m_ prefix. A missing server_multi or servers array
                    // throws before these keys are written.
                    bundle.putInt("server_count", servers.length());
                    for (int i = 0; i < servers.length(); i++) {
                        bundle.putString("hostname_" + i, servers.getJSONObject(i).getString("hostname"));
                        bundle.putString("title_" + i, servers.getJSONObject(i).getString("title"));
                        bundle.putString("country_" + i, servers.getJSONObject(i).getString("country"));
                        bundle.putString("city_" + i, servers.getJSONObject(i).getString("city"));
                        bundle.putString("servername_" + i, servers.getJSONObject(i).getString("title"));
                        bundle.putInt("dist_" + i, servers.getJSONObject(i).getInt("dist"));
                        bundle.putInt("port_" + i, servers.getJSONObject(i).getInt("port_http"));
                        bundle.putInt("ports_" + i, servers.getJSONObject(i).getInt("port_https"));
                        bundle.putDouble("gps_lat_" + i, servers.getJSONObject(i).getDouble("gps_lat"));
                        bundle.putDouble("gps_lng_" + i, servers.getJSONObject(i).getDouble("gps_lng"));
                    }
                } else if (type.equals("storeOnServer")) {
                    jsonObj.getString("id");
                    // getString throws when "id" is absent. A reply without it then delivers a
                    // Bundle with only "type" and no result_id.
                    bundle.putString("result_id", jsonObj.getString("id"));
                    // result_url is optional and defaults to "".
                    if (jsonObj.has("result_url")) {
                        bundle.putString("result_url", jsonObj.getString("result_url"));
                    } else {
                        bundle.putString("result_url", "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Keys written before the failure stay in the Bundle, so receivers must check type
                // before reading them. For storeOnServer the type is kept, and result_id is simply
                // missing.
                if (type.equals("initRequest")) {
                    bundle.putString("type", "initRequestFail");
                }
            }
            msg.setData(bundle);
            callback.handleMessage(msg);
        }
    }
}
