package com.solmeza.healthe100.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the reply envelope like BaseParser, after URL-decoding the whole reply, as the medication
 * services send it (see BaseRequest2).
 */
public abstract class BaseParserDrug extends BaseParser {

	@Override
	public Object parser(String ret) {
		try {
			return super.parser(URLDecoder.decode(ret, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return super.parser(ret);
		}
	}
}
