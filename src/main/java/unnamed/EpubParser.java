/*
 * Pulls the title, first author and cover image out of an EPUB held in a zip stream. parse drives
 * the order. readEntries loads the needed entries into a map, and parseXml turns container.xml,
 * then the package document it names, into DOM trees. firstText reads the Dublin Core elements,
 * and findCoverItem picks the manifest item whose bytes become the cover Resource. A missing or
 * unparsable container or package document ends parsing with null rather than an exception.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads what the shelf shows of an EPUB file: its title, its first author and its cover image.
 * The package document is found through META-INF/container.xml; the cover is the manifest item
 * that the package names as cover (meta name="cover", or properties="cover-image").
 */
public class EpubParser {

	private static final String CONTAINER = "META-INF/container.xml";

	/**
	 * Returns null when the stream is no EPUB (no container or package document).
	 */
	public Book parse(InputStream in, boolean readMetadata, boolean readCover) throws IOException {
		// The whole archive is read before any lookup, since entries arrive in stream order and
		// container.xml need not come first.
		Map<String, byte[]> entries = readEntries(in);
		Document container = parseXml(entries.get(CONTAINER));
		if (container == null) {
			return null;
		}
		NodeList rootFiles = container.getElementsByTagNameNS("*", "rootfile");
		if (rootFiles.getLength() == 0) {
			return null;
		}
		// Only the first rootfile is used; its full-path is relative to the archive root, e.g.
		// OEBPS/content.opf.
		String opfPath = ((Element) rootFiles.item(0)).getAttribute("full-path");
		Document opf = parseXml(entries.get(opfPath));
		if (opf == null) {
			return null;
		}

		Book book = new Book();
		if (readMetadata) {
			book.setTitle(firstText(opf, "title"));
			book.setAuthor(firstText(opf, "creator"));
		}
		if (readCover) {
			Element item = findCoverItem(opf);
			if (item != null) {
				String href = item.getAttribute("href");
				int slash = opfPath.lastIndexOf('/');
				// The href is resolved against the package document's folder: with opfPath
				// OEBPS/content.opf and href images/cover.jpg the key is OEBPS/images/cover.jpg,
				// while a package at the root uses href as is. No ../ segments or percent escapes
				// are resolved, so such hrefs find no entry and leave the cover unset.
				String path = slash < 0 ? href : opfPath.substring(0, slash + 1) + href;
				byte[] data = entries.get(path);
				if (data != null) {
					book.setCoverImage(new Resource(item.getAttribute("id"), data, href,
							MediaTypes.determineMediaType(href)));
				}
			}
		}
		return book;
	}

	/**
	 * Keeps the entries that parsing may need: the XML documents and the images.
	 */
	private static Map<String, byte[]> readEntries(InputStream in) throws IOException {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			String name = entry.getName();
			String lower = name.toLowerCase(Locale.US);
			// The extension test is case-insensitive through Locale.US, so it does not vary with
			// the device locale. Map keys keep the original case, and other entries, such as
			// .xhtml content, are never read.
			if (entry.isDirectory() || !(lower.endsWith(".xml") || lower.endsWith(".opf")
					|| lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
					|| lower.endsWith(".gif"))) {
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int count;
			// read returns -1 at the end of the current entry, so this loop copies exactly one
			// entry.
			while ((count = zip.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			entries.put(name, out.toByteArray());
		}
		return entries;
	}

	private static Document parseXml(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets getElementsByTagNameNS("*", ...) match prefixed elements
			// such as dc:title by their local name.
			factory.setNamespaceAware(true);
			// External entities and DTD loading are switched off, so parsing reads nothing beyond
			// the given bytes.
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// the platform parser does not know this feature
		}
	}

	private static String firstText(Document opf, String dublinCoreName) {
		NodeList nodes = opf.getElementsByTagNameNS("*", dublinCoreName);
		if (nodes.getLength() == 0) {
			return null;
		}
		// Text of the first matching element in document order, trimmed.
		return nodes.item(0).getTextContent().trim();
	}

	private static Element findCoverItem(Document opf) {
		String coverId = null;
		NodeList metas = opf.getElementsByTagNameNS("*", "meta");
		for (int i = 0; i < metas.getLength(); i++) {
			Element meta = (Element) metas.item(i);
			// If several meta elements name a cover, the last one wins.
			if ("cover".equals(meta.getAttribute("name"))) {
				coverId = meta.getAttribute("content");
			}
		}
		NodeList items = opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			// The first manifest item in document order that matches either the meta's id or a
			// properties value containing cover-image is returned.
			if (item.getAttribute("id").equals(coverId)
					|| item.getAttribute("properties").contains("cover-image")) {
				return item;
			}
		}
		return null;
	}
}
