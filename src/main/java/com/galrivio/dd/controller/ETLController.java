/*
 * Serves GET /api/etl-stats, returning the ETL service's MySQL-to-Influx migration statistics as
 * JSON.
 */
package com.galrivio.dd.controller;

import com.galrivio.bip.components.el.objects.ETLStatsDTO;
import com.galrivio.bip.components.el.services.ETLService;

import io.swagger.annotations.ApiOperation;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ETLController {

    private final ETLService etlService;

    public ETLController(ETLService etlService) {

        this.etlService = etlService;
    }

    @ApiOperation(value = "Gets the MySQL to Influx DB migration stats", tags = "ETL Stats")
    @GetMapping(value = "/api/etl-stats", produces = "application/json")
    public ResponseEntity<ETLStatsDTO> getMigrationStats() {

        // Always answers 200. Any exception from getETLStats propagates out of this method without
        // being mapped to a response here.
        return new ResponseEntity<>(etlService.getETLStats(), HttpStatus.OK);

    }

}
