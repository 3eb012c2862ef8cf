/*
 * Reads HTTP response bodies as CSV rows and turns row lists back into CSV text for display,
 * through the single shared INSTANCE. readEntity decodes the body and passes the text to
 * readFromString, which parses it with OpenCSV, while prettyPrint runs rows back out through
 * CSVWriter. Writing CSV as a request entity is refused, so only the read and print paths work.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.JavaType;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hc.core5.http.HttpEntity;

public enum HttpCsvMapper implements EntityMapper {
    INSTANCE;

    public static HttpCsvMapper of() {
        return INSTANCE;
    }

    @Override
    public List<String[]> readEntity(HttpEntity entity, JavaType type) throws IOException {
        // The whole body is buffered and decoded as UTF-8, whatever charset the entity declares.
        // The JavaType argument is ignored, so the result is always a list of string arrays.
        return readFromString(new String(entity.getContent().readAllBytes(), StandardCharsets.UTF_8));
    }

    public List<String[]> readFromString(String csvContent) throws IOException {
        // Try-with-resources closes both readers. OpenCSV parse failures are wrapped in
        // CsvDeserializationException, and an IOException from reading passes through unchanged.
        try (final StringReader reader = new StringReader(csvContent);
             final CSVReader csvReader = new CSVReaderBuilder(reader).build()) {
            return csvReader.readAll();
        } catch (CsvException e) {
            throw new CsvDeserializationException(String.format("Failed parsing CSV response : %s", e.getMessage()), e);
        }
    }

    @Override
    public <T> HttpEntity writeAsEntity(T content) {
        throw new UnsupportedOperationException("Writing CSV data is not supported");
    }

    @Override
    public <T> String prettyPrint(T o) {
        // Only the first element is checked; an empty list prints as empty CSV.
        if (!(o instanceof List) || (!((List<?>) o).isEmpty() && !(((List<?>) o).get(0) instanceof String[])))
            throw new IllegalArgumentException("Input must be a List of String arrays");
        try (final StringWriter stringWriter = new StringWriter();
             final CSVWriter csvWriter = new CSVWriter(stringWriter)) {
            // The cast is unchecked, so a list whose later elements are not String arrays only
            // fails inside writeAll.
            csvWriter.writeAll((List<String[]>) o);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new CsvSerializationException(String.format("Failed parsing csv for printing: %s", e.getMessage()), e);
        }
    }
}
