package com.bratator.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The place search (stations near a point, as XML) and the readers of its answer and of the app
 * server's station lists. Distances are in km from the caller's own position.
 */
public class Xmlfrominter {

	/** GETs url?httpArg, its characters beyond ASCII percent-encoded; returns the body, or null on failure */
	public static String request(String url, String httpArg) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					new URI(Operaton.server(url + "?" + httpArg)).toASCIIString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			return JsonUtils.body(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The places of the answer as stations (not cooperating). With a radius above 0, places the
	 * search reports farther than radius metres from its point are left out.
	 */
	public static ArrayList<GasStation> xml2List(String xml, int radius, double myLng, double myLat)
			throws Exception {
		ArrayList<GasStation> list = new ArrayList<GasStation>();
		NodeList pois = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("poi");
		for (int i = 0; i < pois.getLength(); i++) {
			Element poi = (Element) pois.item(i);
			if (radius > 0 && Double.valueOf(text(poi, "distance")) > radius) {
				continue;
			}
			GasStation gas = new GasStation();
			gas.setId(text(poi, "uid"));
			gas.setGas_name(text(poi, "name"));
			gas.setGas_addr(text(poi, "address"));
			gas.setLat(text(poi, "lat"));
			gas.setLng(text(poi, "lng"));
			gas.setCorporation_id(gas.getGas_name().contains("石油") ? "100"
					: gas.getGas_name().contains("石化") ? "109" : "");
			gas.setDistance(km(gas, myLng, myLat));
			list.add(gas);
		}
		return list;
	}

	private static String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** the app server's station items, as JsonUtils reads them */
	public static ArrayList<GasStation> getgastations(JSONArray data, double myLng, double myLat)
			throws Exception {
		return new ArrayList<GasStation>(JsonUtils.getGasStationInfos(data, myLng, myLat));
	}

	private static String km(GasStation gas, double myLng, double myLat) {
		double m = DistanceUtil.getDistance(new LatLng(myLat, myLng),
				new LatLng(Double.valueOf(gas.getLat()), Double.valueOf(gas.getLng())));
		return new DecimalFormat("##0.00").format(m / 1000);
	}
}
