/*
 * Turns a data source stream into a parser wrapped in a DataSrcParserContainer. An XML source is
 * parsed in full into a DataSourceParser. An SQL source is handed to SQLDBManager, which stores it
 * as a database and points a SQLDataSourceParser at it. Gzipped sources are unzipped at most once
 * per name, as recorded in a property store. The builder's SQLDBManager is created in the
 * constructor, which also deletes databases queued for removal.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.ISQLLiteService;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.utils.PropertyStorage;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class DataSrcParserBuilder {
	
	private static final ILog LOG = LogFactory.getLog(DataSrcParserBuilder.class.getSimpleName());
	
	private static final String STORAGE_FILE = "DataSources/zipfiles.dat";
	public static final String TYPE_SQL = "sql";
	public static final String TYPE_XML = "xml";
	private IApplicationCore applicationCore;
	
	private SQLDBManager sqlDBManager;

	public class DataSrcParserContainer {

		private String type;
		private SQLDataSourceParser sqlParser;
		private DataSourceParser xmlParser;

		public SQLDataSourceParser getSqlParser() {
			return sqlParser;
		}

		public String getType() {
			return type;
		}

		public DataSourceParser getXmlParser() {
			return xmlParser;
		}
		
		public boolean isSQLParser() {
			// The type is set by getDataSrcParser before the container is returned, and the match
			// ignores case.
			return type.equalsIgnoreCase(TYPE_SQL);
		}
		
		public boolean isXMLParser() {
			return type.equalsIgnoreCase(TYPE_XML);
		}

		public void setSqlParser(SQLDataSourceParser sqlParser) {
			this.sqlParser = sqlParser;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setXmlParser(DataSourceParser xmlParser) {
			this.xmlParser = xmlParser;
		}
	}
	
	public DataSrcParserBuilder(final IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
		// The field is always null here, so each builder makes its own manager.
		if(sqlDBManager == null) {
			sqlDBManager = new SQLDBManager(applicationCore, applicationCore.getAppConfigData().getAppID());
		}
	}
	
	private InputStream manageInputStream(final InputStream datasrcStream, final String datasrcURL) {
		String version = null;

		InputStream result = null;
		
		// Example: "DataSources/a.xml.gz" is recorded under "DataSources_a.xml.gz".
		String newDataSrcURL = datasrcURL.replace('/', '_');

		if (datasrcURL.indexOf(".gz") > 0) {
			PropertyStorage st = new PropertyStorage(STORAGE_FILE, applicationCore.getAppConfigData().getAppID());
			st.deserialize();

			version = st.getValue(newDataSrcURL);
			// Only an unrecorded name is unzipped and then recorded; for a recorded gzipped name
			// the method returns null, and callers fall back on their own source.
			if(StringUtils.isBlank(version)) {
				result = applicationCore.getCompressService().GUnzip(datasrcStream);
				if(result != null) {
					st.setValue(newDataSrcURL, "true");
					st.serialize();
				}
			}
		} else {
			result = datasrcStream;
		}
		return result;
	}

	public DataSrcParserContainer getDataSrcParser(final InputStream datasrcStream, final String datasrcName, final String type) {
		
		final InputStream result = manageInputStream(datasrcStream, datasrcName);
		
		DataSrcParserContainer dc = new DataSrcParserContainer();

		final String parserType;
		if(StringUtils.isBlank(type)) {
			parserType = TYPE_XML;
		} else {
			parserType = type;
		}

		dc.setType(parserType);
		
		LOG.debug("TYPE = " + parserType + " filename = " + datasrcName);

		if(TYPE_XML.equalsIgnoreCase(parserType)) {
			DataSourceParser dataSourceParser = new DataSourceParser();
			// XML is parsed on every load, so a gzipped source that manageInputStream no longer
			// unzips is unzipped here.
			dataSourceParser.parse(result != null ? result : applicationCore.getCompressService().GUnzip(datasrcStream));
			dc.setXmlParser(dataSourceParser);
		} else 	if(TYPE_SQL.equalsIgnoreCase(parserType)) {
			ISQLLiteService sqlLiteService = applicationCore.getSQLLiteService();
			if (sqlLiteService.isSqlSupported()) {
				SQLDataSourceParser sqlDataSourceParser = new SQLDataSourceParser(sqlLiteService);
				dc.setSqlParser(sqlDataSourceParser);
				// A null result stream is allowed here; the manager then relies on a stored
				// database or, when packaged SQL files are zipped, on the packaged file.
				sqlDBManager.manageSQLDataSource(sqlDataSourceParser, datasrcName, result, applicationCore.getAppConfigData().getAppID());
			}
			// The stream is closed here whether or not SQL is supported, so the caller must not
			// reuse it.
			if (result != null) {
				try {
					result.close();
				} catch (IOException e) {
					LOG.error(e.getMessage());
				}
			}	
		} 
		return dc;
	}
	
	void setSQLDBManager(final SQLDBManager sqlDBManager) {
		this.sqlDBManager = sqlDBManager;
	}

}
