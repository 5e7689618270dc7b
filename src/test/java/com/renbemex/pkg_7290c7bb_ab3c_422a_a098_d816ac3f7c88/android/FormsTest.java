/*
 * Drives form parsing end to end inside a launched app. Each test writes a form description or
 * database into the app's file system, then asks the core's specs factory or a
 * DataSrcParserBuilder for the result and checks it. Helpers build SQLite databases with the app's
 * own SQL service, gzip them, and flatten list items and rows into short strings for comparison.
 * The tests cover every view type, switch filtering by page variable, default specs, error
 * messages, data-source persistence and unzipping, and the handover to an updated database.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renbemex.uniplatform.ISQLLiteService;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.DataSourceParser;
import com.renbemex.uniplatform.parsers.DataSrcParserBuilder;
import com.renbemex.uniplatform.parsers.DataSrcParserBuilder.DataSrcParserContainer;
import com.renbemex.uniplatform.parsers.ParserException;
import com.renbemex.uniplatform.parsers.SQLDBManager;
import com.renbemex.uniplatform.specs.AppSelectViewSpecs;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.BigScrollSpecs;
import com.renbemex.uniplatform.specs.ColumnHeading;
import com.renbemex.uniplatform.specs.ImageListSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;
import com.renbemex.uniplatform.specs.RowData;
import com.renbemex.uniplatform.utils.PropertyStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends EngineTestSupport {

	/**
	 * Prepended to every form so the parser sees a declared UTF-8 document.
	 */
	private static final String XML = "<?xml version='1.0' encoding='UTF-8'?>";

	private AndroidApplicationCore core;

	@Before
	public void start() throws Exception {
		// Each test works on an app freshly reset and launched by EngineTestSupport.
		core = launch().getCore();
	}

	private BaseSpecs specs(String name, String form, String... args) {
		// Saved first so the factory reads the form back from the app's file system; name is also
		// passed as the descriptor, which tests later meet as the tracking id and at the end of
		// error messages.
		core.getFileSystemService().saveFileImmediate(name, (XML + form).getBytes());
		// args fill the form's arg elements: with arg id and value "2", "Person $id" becomes
		// "Person 2".
		return core.getSpecsFactory().getSpecs(core.getFileSystemService().getFile(name),
				new Vector(Arrays.asList(args)), name);
	}

	/** A SQLite database file, made with the SQL service, with table list and rows (id, col_1, col_2). */
	private byte[] database(String... rows) throws Exception {
		File file = File.createTempFile("list", ".db");
		// Only the unique path is kept; the empty temp file is deleted before createDB uses that
		// path.
		file.delete();
		ISQLLiteService sql = core.getSQLLiteService();
		String db = sql.createDB(file.getAbsolutePath());
		sql.executeSQL(db, "CREATE TABLE list (id TEXT, col_1 TEXT, col_2 TEXT)");
		sql.startBatchInsert(db, "list");
		// rows is a flat list of triples: ("1","Ann","555","2","Bob","777") inserts two rows, so
		// its length must be a multiple of three.
		for (int i = 0; i < rows.length; i += 3) {
			sql.insertValues(db, new Vector(Arrays.asList(rows[i], rows[i + 1], rows[i + 2])));
		}
		sql.stopBatchInsert(db);
		// Returns the raw database file bytes, which tests save as a .sql data source.
		return Files.readAllBytes(file.toPath());
	}

	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		zip.write(data);
		// close writes the gzip trailer; reading the bytes before it would give an incomplete
		// stream.
		zip.close();
		return bytes.toByteArray();
	}

	private static String items(BaseSpecs specs) {
		StringBuffer text = new StringBuffer();
		for (Object item : ((ImageListSpecs) specs).getListItems()) {
			ImageListSpecs.ListItem listItem = (ImageListSpecs.ListItem) item;
			text.append(listItem.getText()).append(':').append(listItem.getOp()).append(' ');
		}
		// Items become text:op separated by spaces, such as "Go:go home", and trim drops the last
		// space.
		return text.toString().trim();
	}

	private static String rows(BigScrollSpecs specs) {
		StringBuffer text = new StringBuffer();
		for (Object row : specs.getRowData()) {
			RowData data = (RowData) row;
			// Only op, text and value are printed, so this suits rows of the text-and-value shape.
			text.append(data.getOp()).append(':').append(data.getText()).append('=')
					.append(data.getValue()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void bsColViewShowsTheSqlRowOfItsArgument() throws Exception {
		// Row id 2 holds Bob and 777, so the form, given argument "2", must pick that row.
		core.getFileSystemService().saveFileImmediate("Data/list.sql",
				database("1", "Ann", "555", "2", "Bob", "777"));
		// Key col-1 reads column col_1 and $col-2 reads col_2; the Fax elem names col-9, a column
		// the table lacks, and adds no row, since only one row is expected.
		BigScrollSpecs specs = (BigScrollSpecs) specs("Forms/detail.xml", "<BSColView trackingId='detail'>"
				+ "<arg name='id'/><title>Person $id</title><dataSource src='Data/list.sql' type='sql'/>"
				+ "<table width='100'/><col text='Name' width='12'/><header show='true'/>"
				+ "<cols id='$id' key='k'><elem op='call $col-2' text='Name' key='col-1' multiline='true'/>"
				+ "<elem op='x' text='Fax' key='col-9'/></cols>"
				+ "<img key='k' path='col-1' id='$id'/><menu label='More' op='more $col-1'/></BSColView>",
				"2");
		assertEquals("BSColView", specs.getViewName());
		assertEquals("detail", specs.getTrackingId());
		assertEquals("Person 2", specs.getTitle());
		// Op and value come from the same row: $col-2 gives 777 and key col-1 gives Bob.
		assertEquals("call 777:Name=Bob", rows(specs));
		assertTrue(((RowData) specs.getRowData().firstElement()).isMultiline());
		assertTrue(specs.isDisplayHeaders());
		assertEquals("Name", ((ColumnHeading) specs.getColumnHeadings().firstElement()).getHeading());
		assertEquals(12, ((ColumnHeading) specs.getColumnHeadings().firstElement()).getCharacterWidth());
		// The img path col-1 is looked up in row $id too, so it yields the value Bob rather than a
		// file path.
		assertEquals("Bob", specs.getImagePath());
		// Menu ops are resolved against the row as well: $col-1 becomes Bob.
		assertEquals("more Bob", ((MenuDetail) specs.getMenuItems().firstElement()).getOp());
	}

	@Test
	public void everyViewTakesItsOwnContent() throws Exception {
		// The three list views share one form whose root is formDescription and whose view comes
		// from the class element.
		for (String view : new String[] { "ImageListView", "ListView", "ImageScrollView" }) {
			BaseSpecs specs = specs("Forms/list.xml", "<formDescription><class>" + view + "</class>"
					+ "<arg name='to'/><bgColor>ff0000</bgColor><item text='Go' op='go $to' enabled='true'/>"
					+ "<img path='logo.png'/><button label='OK' op='ok $to'/></formDescription>", "home");
			assertEquals(view, specs.getViewName());
			// With no trackingId attribute, the form descriptor is used as the tracking id.
			assertEquals("Forms/list.xml", specs.getTrackingId());
			// The bgColor text ff0000 is read as hexadecimal.
			assertEquals(0xff0000, specs.getBgColor());
			assertEquals("Go:go home", items(specs));
			assertEquals("logo.png", ((ImageListSpecs) specs).getImagePath());
			assertEquals("ok home", specs.getButton().getOp());
		}
		// Both column views take inline rows with cells; for BSView the SQL parser is also set on
		// the specs, but no row is read from it.
		for (String view : new String[] { "ColListView", "BSView" }) {
			BigScrollSpecs specs = (BigScrollSpecs) specs("Forms/cols.xml", "<" + view + ">"
					+ "<col text='A' width='3'/><row op='open'><cell>a1</cell><cell>a2</cell></row></" + view + ">");
			assertEquals(view, specs.getViewName());
			assertEquals("A", ((ColumnHeading) specs.getColumnHeadings().firstElement()).getHeading());
			RowData row = (RowData) specs.getRowData().firstElement();
			// Cells land in cols in document order, after the row's op.
			assertEquals("open a1 a2", row.getOp() + " " + row.getCol(0) + " " + row.getCol(1));
		}
		// Five view names share the AppSelectView parsing, which keeps each element's text by
		// name.
		for (String view : new String[] { "AppSelectView", "TextView", "SnippetView", "UpdateView", "UIView" }) {
			AppSelectViewSpecs specs = (AppSelectViewSpecs) specs("Forms/text.xml", "<" + view + ">"
					+ "<instructions>Pick one</instructions><ok>Go</ok></" + view + ">");
			assertEquals(view, specs.getViewName());
			assertEquals("Pick one", specs.getInstructions());
			assertEquals("Go", specs.getOkButtonText());
		}
	}

	@Test
	public void switchCasesFilterByThePageVariable() throws Exception {
		// Expected before viewing: the news switch yields New, the plain and startup switches
		// still yield their viewed=true items, and Never, which sits outside any case, is left
		// out.
		String form = "<ListView><switch var='!news.xml-home'>"
				+ "<case action='viewed' value='false'><item text='New'/></case>"
				+ "<case action='viewed' value='true'><item text='Seen'/></case><item text='Never'/></switch>"
				+ "<switch var='plain'><case action='viewed' value='true'><item text='Plain'/></case></switch>"
				+ "<switch var='!startup.xml-home'><case action='viewed' value='true'><item text='Startup'/></case></switch>"
				+ "<item text='Always'/></ListView>";
		assertEquals("New: Plain: Startup: Always:", items(specs("Forms/news.xml", form)));
		// Marks the news.xml page as viewed, which switches only the news switch from its false
		// case to its true case.
		PageVariableCollection.getInstance().getValue("news.xml").setViewed(true);
		assertEquals("Seen: Plain: Startup: Always:", items(specs("Forms/news.xml", form)));
	}

	@Test
	public void defaultSpecsOfferExit() {
		// Needs no form: the fallback is an ImageListView with a single Exit item and an exit
		// button.
		ImageListSpecs specs = (ImageListSpecs) core.getSpecsFactory().getDefaultSpecs();
		assertEquals("ImageListView", specs.getViewName());
		assertEquals("Exit:exit", items(specs));
		assertEquals("exit", specs.getButton().getOp());
	}

	@Test
	public void failuresNameTheFormDescriptor() {
		// The four failures are an unknown view, malformed XML, a missing XML data source and a
		// missing SQL data source; each must raise a ParserException whose message ends with the
		// descriptor.
		String[] forms = { "<NoSuchView/>", "<ListView><item></ListView>",
				"<ListView><dataSource src='Data/none.xml'/></ListView>",
				"<BSColView><dataSource src='Data/none.sql' type='sql'/><cols id='1'/></BSColView>" };
		for (String form : forms) {
			try {
				specs("Forms/bad.xml", form);
				// Reached only when no ParserException was thrown.
				fail(form);
			} catch (ParserException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("Forms/bad.xml"));
			}
		}
	}

	@Test
	public void dataSourcesAreParsedPersistedOnceAndUnzippedOnce() throws Exception {
		// With a null type the container yields an XML DataSourceParser.
		DataSrcParserContainer xml = new DataSrcParserBuilder(core).getDataSrcParser(
				new ByteArrayInputStream("<items><item name='a'/><item name='b'><item name='c'/></item></items>"
						.getBytes()), "Data/items.xml", null);
		DataSourceParser parser = xml.getXmlParser();
		Object items = parser.setSearchStart("item");
		// The search is depth-first, so the nested c comes after b, and a fourth getNext returns
		// null.
		assertEquals("a b c", parser.getAttributeValue(parser.getNext(items), "name") + " "
				+ parser.getAttributeValue(parser.getNext(items), "name") + " "
				+ parser.getAttributeValue(parser.getNext(items), "name"));
		assertNull(parser.getNext(items));

		byte[] db = database("1", "Ann", "555");
		for (String name : new String[] { "Data/list.sql", "Data/list.sql.gz" }) {
			// The plain and gzip forms must give the same row; the .gz one is unpacked first.
			InputStream first = new ByteArrayInputStream(name.endsWith(".gz") ? gzip(db) : db);
			assertEquals("Ann", new DataSrcParserBuilder(core).getDataSrcParser(first, name, "sql")
					.getSqlParser().getRow("1").get("col_1"));
			// A new builder given an empty stream still finds Ann, so the first call persisted the
			// database; the upper-case type "SQL" is accepted too.
			InputStream unread = new ByteArrayInputStream(new byte[0]);
			assertEquals("Ann", new DataSrcParserBuilder(core).getDataSrcParser(unread, name, "SQL")
					.getSqlParser().getRow("1").get("col_1"));
		}
		// The zip bookkeeping file records the .gz source under its path with / turned into _,
		// with the value "true".
		PropertyStorage zipped = new PropertyStorage("DataSources/zipfiles.dat", APP_ID);
		zipped.deserialize();
		assertEquals("true", zipped.getValue("Data_list.sql.gz"));

		// With SQL reported as unsupported, a sql source still yields a SQL container, but one
		// with no parser.
		core.setSQLLiteService(new AndroidSQLLiteService(RuntimeEnvironment.getApplication()) {
			public boolean isSqlSupported() {
				return false;
			}
		});
		DataSrcParserContainer none = new DataSrcParserBuilder(core).getDataSrcParser(
				new ByteArrayInputStream(db), "Data/other.sql", "sql");
		assertTrue(none.isSQLParser());
		assertNull(none.getSqlParser());
	}

	@Test
	public void anUpdatedDatabaseBecomesCurrentAndTheOldOneIsDeleted() throws Exception {
		core.getFileSystemService().saveFileImmediate("Data/list.sql", database("1", "Ann", "555"));
		String form = "<BSColView><arg name='id'/><dataSource src='Data/list.sql' type='sql'/>"
				+ "<cols id='$id'><elem text='Name' key='col-1'/></cols><img id='x'/></BSColView>";
		// Argument "1" selects Ann through the $id in cols.
		assertEquals(":Name=Ann", rows((BigScrollSpecs) specs("Forms/p.xml", form, "1")));

		SQLDBManager manager = new SQLDBManager(core, APP_ID);
		// Stores the gzipped new database beside the current one; forms keep reading the old data
		// until the update completes.
		assertTrue(manager.manageUpdatedSQLDataSource("Data/list.sql.gz",
				new ByteArrayInputStream(gzip(database("1", "Anna", "556"))), APP_ID));
		assertTrue(manager.isUpdatedDBPresent("Data/list.sql", APP_ID));
		// Still Ann: the updated database is pending, not yet current.
		assertEquals(":Name=Ann", rows((BigScrollSpecs) specs("Forms/p.xml", form, "1")));

		// After completion the pending flag clears and ALTSQLDBStore.dat holds nextVersion 2.
		manager.completeUpdateRelatedChanges(APP_ID);
		assertFalse(manager.isUpdatedDBPresent("Data/list.sql", APP_ID));
		PropertyStorage pending = new PropertyStorage("DataSources/ALTSQLDBStore.dat", APP_ID);
		pending.deserialize();
		assertEquals("2", pending.getValue("nextVersion"));
		// The old database file survives completion and is removed only when the next SQLDBManager
		// is constructed.
		File old = RuntimeEnvironment.getApplication().getDatabasePath("Data_list.sql");
		assertTrue(old.exists());
		new SQLDBManager(core, APP_ID);
		assertFalse(old.exists());
		// Only now does the form read the updated row.
		assertEquals(":Name=Anna", rows((BigScrollSpecs) specs("Forms/p.xml", form, "1")));
	}
}
