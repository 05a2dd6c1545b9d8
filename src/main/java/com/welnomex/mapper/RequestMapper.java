/*
 * Maps a servlet class name and request to a MappedRequest.
 */
package com.welnomex.mapper;

import javax.servlet.http.HttpServletRequest;

public interface RequestMapper {

    MappedRequest mapRequest(String servletClassName, HttpServletRequest req);
}
