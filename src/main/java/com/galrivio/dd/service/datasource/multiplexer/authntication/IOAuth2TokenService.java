package com.galrivio.dd.service.datasource.multiplexer.authntication;

public interface IOAuth2TokenService {}
