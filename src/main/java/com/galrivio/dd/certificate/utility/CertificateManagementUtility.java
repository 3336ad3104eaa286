/*
 * Keeps a certificate table, a map from a unique id to CertificateDTO, in a JSON file and checks
 * uploaded certificate files against it before they are added. archiveCertificatesTable writes the
 * whole map with Jackson, and restoreCertificateTable reads it back as the same map type, so a
 * table archived to a path can be restored from that path. Each validation method returns false on
 * the rule it checks: the id is already a key, the original file name already belongs to an entry,
 * or the file's suffix is not in the list filled by init.
 */
package com.galrivio.dd.certificate.utility;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.certificate.object.CertificateDTO;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CertificateManagementUtility {

  ArrayList<String> validExtensions;

  private final Logger logger = LoggerFactory.getLogger(CertificateManagementUtility.class);

  @PostConstruct
  private void init() {
    // Matching uses the last three characters of the file name, which is why two entries carry a
    // leading dot: "store.ks" ends in ".ks".
    validExtensions =
        new ArrayList<>(
            Arrays.asList(
                "crt", "key", "srl", "csr", "pfx", "jks", "cer", "p12", "pem", ".ks", ".ts",
                "der"));
  }

  public void archiveCertificatesTable(Map<String, CertificateDTO> certificates, String path)
      throws IOException {

    ObjectMapper objectMapper = new ObjectMapper();

    String certMapString = objectMapper.writeValueAsString(certificates);
    // The FileWriter replaces any existing file at the path rather than appending to it.
    FileWriter backupFile = new FileWriter(path);
    backupFile.flush();
    backupFile.write(certMapString);
    backupFile.close();
  }

  public Map<String, CertificateDTO> restoreCertificateTable(String path) throws IOException {

    String certMapData = new String(Files.readAllBytes(Paths.get(path)));

    TypeReference<Map<String, CertificateDTO>> tr = new TypeReference<Map<String, CertificateDTO>>() {};

    return new ObjectMapper().readValue(certMapData, tr);
  }

  public boolean validateCertificateName(Map<String, CertificateDTO> certificates, MultipartFile file, String name) {
    if (certificates.containsKey(name)) {
      logger.error("Certificate UniqueId {} already exists.", name);
      return false;
    }
    
    return true;
  }

  public boolean validateCertificateFileName(
      Map<String, CertificateDTO> certificates, MultipartFile file) {
    String originalName = file.getOriginalFilename();
    for (CertificateDTO dto : certificates.values()) {
      if (dto.getCertificateName().equals(originalName)) {
        return false;
      }
    }
    return true;
  }

  public String trimFilePath(String path) {
    String temp = path.replace("\\", "/");
    // Keeps only the part after the last separator once backslashes are turned into slashes, e.g.
    // "C:\certs\ca.pem" gives "ca.pem".
    return temp.split("/")[temp.split("/").length - 1];
  }

  public boolean validateCertificateFileExtension(
      MultipartFile file, Map<String, CertificateDTO> certificates, String name) {

    // For "server.crt" this yields "crt"; a name shorter than three characters makes substring
    // throw StringIndexOutOfBoundsException.
    String extension =
        file.getOriginalFilename()
            .substring(
                file.getOriginalFilename().length() - 3, file.getOriginalFilename().length());

    if (!validExtensions.contains(extension)) {
      return false;
    }

    return true;
  }
}
