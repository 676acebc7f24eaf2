/*
 * Writes column-metadata rows that describe an OLAP schema. For each catalog that matches the
 * catalog restriction it queries $system.mdschema_measures, mdschema_hierarchies and
 * mdschema_levels, and turns every returned row into an output column description. Control runs
 * from write to writeCatalogs to writeCatalog, which picks the query methods to run from the
 * requested table's unique name and the SplitMeasures setting, then appends one or more reference
 * rows. Each query method sets the isMeasure and isHierarchy flags before executeQuery, so that
 * onRow sends each row to the right row writer. Hierarchies are queried before levels because
 * level rows read the hierarchy name and display folder cached in hierarchyRows.
 */
package SolnoVik;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Recorre las columnas de las tablas y escribe en el resultado las columnas tipo metadata
 */
public class MetadataSchemaWriter extends BaseMetadataWriter implements MetadataWriterListener, RowWriterCallback
{
	/**
	 * Together with isHierarchy this selects the row writer that onRow uses: isMeasure true means
	 * measure rows, isHierarchy true means hierarchy rows, and both false means level rows.
	 */
	private boolean isMeasure = true;	
	private boolean isHierarchy = false;
	private boolean includeJoinColumns = false;
	private boolean splitMeasures = false;
	/**
	 * Maps a dimension unique name (a table entry's other:uniquename) to that table's name; level
	 * rows read it for TableName and other:dimension_name.
	 */
	private Hashtable<String, String> dimensionNames = new Hashtable<String, String>();
	/**
	 * Holds the LEVEL_NAME_SQL_COLUMN_NAME values already written. It is never cleared, so it
	 * spans every catalog that this instance writes.
	 */
	private Hashtable<String, String> seenLevels = new Hashtable<String, String>();
	/**
	 * Per dimension unique name, maps each emitted level column name to its base caption;
	 * writeLevels replaces it before each level query.
	 */
	private Hashtable<String, Hashtable<String, String>> usedNames = null;
	/**
	 * Keyed by HIERARCHY_UNIQUE_NAME and replaced on each writeHierarchies call, so level rows
	 * only see the hierarchies of the current catalog.
	 */
	private Hashtable<String, MetadataRow> hierarchyRows = new Hashtable<String, MetadataRow>();
	private CatalogList catalogList;
	private String catalogName;
	private String cubeName = null;	
	private boolean expressionInDescription = false;
	private boolean showHiddenEntities = false;	
	

	@Override
	public String getName()
	{
		return "";
	}
	
	@Override
	public void write(QueryResultWriter resultWriter) throws XmlaException
	{
		writeHeader(resultWriter);
		// Order matters: the header and the column definitions are written before any catalog
		// rows.
		ColumnWriterHelper.writeColumns(resultWriter, this.writer, this.connection);
		writeCatalogs(resultWriter);
	}
	
	
	public void writeCatalogs(QueryResultWriter resultWriter) throws XmlaException
	{
	    try{
			// An empty restriction selects every catalog; otherwise only catalogs whose display
			// name equals it are written.
			String schema = getCatalogRestriction(resultWriter);
			this.catalogList = CatalogList.load(resultWriter, this.writer, true);
			this.expressionInDescription = this.connection.getBoolean("ExpressionInDescription", false);
			this.showHiddenEntities = this.connection.getBoolean("ShowHiddenEntities", false);
			boolean defined = !StringUtils.isEmpty(schema);
			Iterator<String> itCatalogs = this.catalogList.getKeys().iterator();
			while(itCatalogs.hasNext())
			{
				// Settings are applied again at the start of each loop pass, before writeCatalog
				// sets the catalog-specific writer properties for that catalog.
				BaseMetadataWriter.applySettings(this.writer, this.connection);
				String catalog = itCatalogs.next();
				String name = this.catalogList.getName(catalog);
				if(!defined || StringUtils.isEqual(schema, name))
				{
					this.catalogName = name;
					ColumnMetadataWriter.writeCatalog(this.catalogList, this.catalogName, this.writer);
					writeCatalog(resultWriter);
				}
			}
	    }
	    catch(XmlaException e)
		{				
			// Only XmlaException is caught here. Fatal ones trigger cleanup first, and every
			// caught one is rethrown wrapped as a METADATA error marked as not logged.
			if (ExceptionUtils.isFatal(e))				
				cleanup();
			throw ExceptionUtils.wrap(e, new XmlaError(ErrorCategory.METADATA, 393220, StringUtils.getMessage(e))).setLogged(false);	
		}	    	   
	}	
	
	
	private void writeCatalog(QueryResultWriter resultWriter) throws XmlaException
	{
		// The cube comes from schemaName when it is set, otherwise from the "schemaname" request
		// parameter; it may still be empty and be filled in later from a table entry or a measure
		// row.
		if(!StringUtils.isEmpty(this.schemaName))
		{
		    this.cubeName = this.schemaName;
		}
		else
		{
		    this.cubeName = resultWriter.getParameter("schemaname");
		}
		String uniqueMemberName = null;
		this.includeJoinColumns = this.connection.getBoolean("IncludeJoinColumns", this.includeJoinColumns);
		// When a table is requested, the first matching entry supplies its unique name and, if
		// needed, the cube. If nothing matches, the method returns before any row is written for
		// this catalog, the reference row included.
		if(!StringUtils.isEmpty(resultWriter.getParameter("tablename")))
		{
			try
			{
				CatalogEntry[] entries = this.connection.getTables(this.catalogName, this.cubeName, resultWriter.getParameter("tablename"));
				if(entries.length>0) 
				{
				    uniqueMemberName = entries[0].getProperty("other:uniquename");
                    if(StringUtils.isEmpty(this.cubeName)) 
                    {
                        this.cubeName = entries[0].getSchema();
                    }
                    if(uniqueMemberName!=null) this.dimensionNames.put(uniqueMemberName, entries[0].getName());
				}
				else
					return;
			}
			catch(XmlaException xe)
			{
				// An XmlaException passes through unchanged; any other exception is converted to
				// one.
				throw xe;
			}
			catch(Exception e)
			{
				throw ExceptionUtils.toXmlaException(e);
			}
		}	
		this.writer.setProperty("catalog", this.catalogList.getQualifiedName(this.catalogName));
		ColumnMetadataWriter.writeProperties(this.catalogList.getProperties(this.catalogName), this.writer);
		this.splitMeasures = this.connection.getBoolean("SplitMeasures", false);
		BaseMetadataWriter.applySettings(this.writer, this.connection);
		// Cases: table "[Measures]" without SplitMeasures writes only measures. Any other named
		// table, or "[Measures]" with SplitMeasures, writes hierarchies then levels, with measures
		// filtered by the table name written first when SplitMeasures is on. No table writes all
		// three, with measures unfiltered.
		if(uniqueMemberName!=null && uniqueMemberName.equals("[Measures]") && !this.splitMeasures)
		{
		    writeMeasures(resultWriter,null);
		}
		else if(uniqueMemberName!=null)
		{
		    if(this.splitMeasures)
			{
				writeMeasures(resultWriter,resultWriter.getParameter("tablename"));				
			}
			writeHierarchies(resultWriter);
			writeLevels(resultWriter);
		}
		else
		{
		    writeMeasures(resultWriter,null);
		    writeHierarchies(resultWriter);
		    writeLevels(resultWriter);				
		}
		String tablename = resultWriter.getParameter("tablename");
		// Writes one "<table>Id" reference row per table of the cube. For tables Measures and
		// Product with tablename Product, ProductId gets no References, while MeasuresId
		// references [catalog].[cube].[Measures].[MeasuresId]. Any exception silently stops the
		// remaining rows.
		if(this.includeJoinColumns)
		{
			try
			{				
				CatalogEntry[] entries =  this.connection.getTables(this.catalogName, this.cubeName, null);
				for(int j = 0; j < entries.length; j++)
				{					
					outputWriter.setColumn("BaseCatalogName", entries[j].getCatalog());
					outputWriter.setColumn("BaseSchemaName", entries[j].getSchema());
					outputWriter.setColumn("ColumnName", entries[j].getName() + "Id");
					outputWriter.setColumn("IsReadOnly", "true");
					outputWriter.setColumn("TableName", tablename);
					outputWriter.setColumn("other:leveluniquename", "CDATA_REFERENCE");
					outputWriter.setColumn("DataTypeName", "string");
					outputWriter.setColumn("ColumnSize", "1");
					if((!StringUtils.isEqual(entries[j].getName(), tablename))) outputWriter.setColumn("References", "[" + entries[j].getCatalog() + "].[" + entries[j].getSchema() + "].[" + entries[j].getName() + "].[" + entries[j].getName() + "Id" +"]");
					outputWriter.writeRow();					
				}
			}
			catch(Exception ignored)
			{
			}
		}
		else
		{
			// Without join columns a single MeasuresId row is written; it carries References
			// unless the requested table is "Measures".
			outputWriter.setColumn("BaseCatalogName", this.catalogName);
			outputWriter.setColumn("BaseSchemaName", this.cubeName);
			outputWriter.setColumn("ColumnName", "MeasuresId");
			outputWriter.setColumn("IsReadOnly", "true");
			outputWriter.setColumn("TableName", tablename);
			outputWriter.setColumn("other:leveluniquename", "CDATA_REFERENCE");
			outputWriter.setColumn("DataTypeName", "string");
			outputWriter.setColumn("ColumnSize", "1");
			if((!StringUtils.isEqual("Measures", tablename))) outputWriter.setColumn("References", "[" + this.catalogName + "].[" + this.cubeName + "].[Measures].[MeasuresId" +"]");
			outputWriter.writeRow();
		}
	}

	
	private void writeHierarchies(QueryResultWriter resultWriter) throws XmlaException
	{
		// Leaving isMeasure true would route hierarchy rows to writeMeasureRow, because onRow
		// tests isMeasure first.
		this.isHierarchy = true;
		this.isMeasure = false;
		this.hierarchyRows = new Hashtable<String, MetadataRow>();
		String hierarchiesQuery = buildHierarchiesQuery(resultWriter);
		this.writer.setProperty("command_statement", hierarchiesQuery);
		// This map renames HIERARCHY_CAPTION to HIERARCHY_NAME, which is the key that
		// writeHierarchyRow reads.
		resultWriter.setParameter("renamemap", createRenameMap("hierarchy"));
		executeQuery(resultWriter);
		// Cleared here so the next query's rows no longer go to writeHierarchyRow.
		this.isHierarchy = false;
	}	

	
	private void writeLevels(QueryResultWriter resultWriter) throws XmlaException
	{	
		try{
			// Adds every table of the cube to dimensionNames. A lookup failure is ignored, leaving
			// only the names collected earlier.
			CatalogEntry[] entries =  this.connection.getTables(this.catalogName, this.cubeName, null);
			for(int i = 0; i < entries.length; i++)
			{
			    String uniqueName = entries[i].getProperty("other:uniquename");
			    if(uniqueName!=null) this.dimensionNames.put(uniqueName, entries[i].getName());
			}
		}
		catch(Exception ignored)
		{
		}					
		this.isMeasure = false;
		this.isHierarchy = false;		
		// A fresh map each call, so numeric suffixes restart for every level query.
		this.usedNames = new Hashtable<String, Hashtable<String, String>>();	
		String levelsQuery = buildLevelsQuery(resultWriter);
		this.writer.setProperty("command_statement", levelsQuery);		
		resultWriter.setParameter("renamemap", createRenameMap("dimension"));
		executeQuery(resultWriter);
	}
	
	
	private void writeMeasures(QueryResultWriter resultWriter, String isSplit) throws XmlaException
	{
	    this.isMeasure = true;
	    // With a non-empty table name the measures are narrowed to that measure group or display
	    // folder (see buildMeasuresQuery).
	    String measuresQuery = buildMeasuresQuery(resultWriter, isSplit);
		this.writer.setProperty("command_statement", measuresQuery);
		resultWriter.setParameter("renamemap", createRenameMap("measure"));
		executeQuery(resultWriter);
	}	
	
	
	private void executeQuery(QueryResultWriter resultWriter) throws XmlaException
	{
		StatementBuilder builder = new StatementBuilder();
		// This object is passed as the row callback, so rows produced by the built statement come
		// back through onRow.
		resultWriter.prepare(builder, this.writer, this);
		execute(builder.build());
	}
	
	
	private String buildLevelsQuery(QueryResultWriter resultWriter) throws XmlaException
	{
  	    StringBuilder filterTemp = new StringBuilder();	
  	    // Filters on catalog, on cube (only when known) and on the requested table's dimension
  	    // unique name found via MemberLookup, and drops the "(All)" level.
  	    appendFilter(filterTemp, "CATALOG_NAME", "=", this.catalogList.getQualifiedName(this.catalogName));
  	    if(!StringUtils.isEmpty(this.cubeName))
  	    {
  	      appendFilter(filterTemp, "CUBE_NAME", "=", this.cubeName);
  	    }
  	    appendFilter(filterTemp, "DIMENSION_UNIQUE_NAME", "=", MemberLookup.find(this.connection, this.catalogName, this.cubeName, resultWriter.getParameter("tablename"), true, false).getProperty("other:uniquename"));
  	    appendFilter(filterTemp, "LEVEL_NAME", "<>", "(All)");
  	    if(!this.showHiddenEntities)
  	    {
  	      // Hidden levels are filtered out unless ShowHiddenEntities is on.
  	      filterTemp.append(" AND [LEVEL_IS_VISIBLE]");
  	    }
		// Cardinality is reported one lower than stored, e.g. 11 becomes 10. Ordering by caption
		// decides which repeated caption keeps its plain name and which gets a suffix.
		return StringUtils.format("select [CATALOG_NAME], [CUBE_NAME], [DIMENSION_UNIQUE_NAME], [HIERARCHY_UNIQUE_NAME], [LEVEL_UNIQUE_NAME], [LEVEL_NUMBER], [LEVEL_CAPTION],"+
							 " [LEVEL_DBTYPE], [LEVEL_NAME_SQL_COLUMN_NAME], ([LEVEL_CARDINALITY]-1) AS LEVEL_CARDINALITY, [DESCRIPTION] "+
							 " from $system.mdschema_levels  {0} ORDER BY [LEVEL_CAPTION]",
							 new Object[] {
														filterTemp.toString(),							
							 });
	}
	
	
	private String buildHierarchiesQuery(QueryResultWriter resultWriter) throws XmlaException
	{
  	    StringBuilder filterTemp = new StringBuilder();	
  	    appendFilter(filterTemp, "CATALOG_NAME", "=", this.catalogList.getQualifiedName(this.catalogName));
  	    if(!StringUtils.isEmpty(this.cubeName))
  	    {
  	      appendFilter(filterTemp, "CUBE_NAME", "=", this.cubeName);
  	    }
  	    // Same catalog, cube and dimension filter as the level query, but with no visibility
  	    // filter on hierarchies.
  	    appendFilter(filterTemp, "DIMENSION_UNIQUE_NAME", "=", MemberLookup.find(this.connection, this.catalogName, this.cubeName, resultWriter.getParameter("tablename"), true, false).getProperty("other:uniquename"));
  
		return StringUtils.format("select [CATALOG_NAME], [CUBE_NAME], [HIERARCHY_UNIQUE_NAME], [HIERARCHY_CAPTION], [DESCRIPTION], "+
							 "[HIERARCHY_DISPLAY_FOLDER] from $system.mdschema_hierarchies "+
							 "{0}",
							 new Object[] {
								filterTemp.toString()								
							 });
	}
	
	
	private String buildMeasuresQuery(QueryResultWriter resultWriter, String isSplitQuery) throws XmlaException
	{
  	    StringBuilder filterTemp = new StringBuilder();	
		appendFilter(filterTemp, "CATALOG_NAME", "=", this.catalogList.getQualifiedName(this.catalogName));
        appendFilter(filterTemp, "CUBE_NAME", "=", this.cubeName);
        // isFolder is true only when a table name is given and its lookup entry has
        // other:isdisplayfolder set to true.
        boolean isFolder = false;
        if(!StringUtils.isEmpty(isSplitQuery))
        {		
        	CatalogEntry measGroup = MemberLookup.find(this.connection, this.catalogName, this.cubeName, isSplitQuery, true, false);        	
        	if(measGroup!=null) isFolder = StringUtils.toBoolean(measGroup.getProperty("other:isdisplayfolder"), false);
        }
        // The following if is the body of this one: the visibility clause is added only when
        // hidden entities are not shown, starting with "where" if the filter is still empty.
        if(!this.showHiddenEntities)
        if(filterTemp.length()==0)
			filterTemp.append("where [MEASURE_IS_VISIBLE]");
		else 
			filterTemp.append(" and [MEASURE_IS_VISIBLE]");
        // Example: with SplitMeasures and table "Measures", only measures with a non-empty display
        // folder (or measure group when isFolder) are kept. With table "Sales", only measures
        // whose group equals "Sales" are kept, or whose display folder equals it when the entry is
        // a display folder.
        if(this.splitMeasures && StringUtils.isEqual(isSplitQuery, "Measures"))
		{
			if(isFolder)
			{
				filterTemp.append(" and [MEASUREGROUP_NAME] <> '' ");
			}
			else
			{
				filterTemp.append(" and [MEASURE_DISPLAY_FOLDER] <> '' ");
			}
		}
		else 
		{
			if(isFolder)
			{
				appendFilter(filterTemp, "MEASURE_DISPLAY_FOLDER", "=", isSplitQuery);
			}
			else
			{
				appendFilter(filterTemp, "MEASUREGROUP_NAME", "=", isSplitQuery);
			}
		}
		return StringUtils.format("select [MEASURE_UNIQUE_NAME], [MEASURE_NAME], [DATA_TYPE], [NUMERIC_SCALE], [NUMERIC_PRECISION], "+
							 " [CATALOG_NAME], [CUBE_NAME], [MEASUREGROUP_NAME], [DESCRIPTION], [EXPRESSION], [MEASURE_DISPLAY_FOLDER]"+
							 " from $system.mdschema_measures "+ 
							 " {0} ORDER BY [MEASURE_NAME]",
							 new Object[] {
								filterTemp.toString(),							
							 });
	}	
	
	
	/**
	 * Three shared entries plus kind-specific ones; any kind other than "measure" or "dimension"
	 * gets the hierarchy entries. A later put for the same key replaces the earlier one, so
	 * DIMENSION_CAPTION and LEVEL_DBTYPE end up mapped to themselves.
	 */
	private Hashtable createRenameMap(String kind)
	{
	    Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("CATALOG_NAME", "BaseCatalogName");
		map.put("CUBE_NAME", "BaseSchemaName");
		map.put("DESCRIPTION", "Description");		
		if(StringUtils.isEqual(kind, "measure"))
		{
		    map.put("EXPRESSION", "EXPRESSION");
		    map.put("MEASURE_NAME", "ColumnName");
		    map.put("MEASURE_UNIQUE_NAME", "other:leveluniquename");
		    map.put("DATA_TYPE", "DATA_TYPE");
		    map.put("NUMERIC_SCALE", "NUMERIC_SCALE");
		    map.put("NUMERIC_PRECISION", "NUMERIC_PRECISION");
		    map.put("MEASURE_DISPLAY_FOLDER", "other:display_folder");
		}
		else if(StringUtils.isEqual(kind, "dimension"))
		{
		    map.put("DIMENSION_CAPTION", "TableName"); 
		    map.put("LEVEL_DBTYPE", "DATA_TYPE"); 
         	map.put("DIMENSION_UNIQUE_NAME", "DIMENSION_UNIQUE_NAME"); 
		    map.put("DIMENSION_CAPTION", "DIMENSION_CAPTION");
		    map.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
		    map.put("LEVEL_UNIQUE_NAME", "LEVEL_UNIQUE_NAME");
		    map.put("LEVEL_NUMBER", "LEVEL_NUMBER");
		    map.put("LEVEL_CAPTION", "LEVEL_CAPTION");
		    map.put("LEVEL_DBTYPE", "LEVEL_DBTYPE");
		    map.put("LEVEL_NAME_SQL_COLUMN_NAME", "LEVEL_NAME_SQL_COLUMN_NAME");
		    map.put("LEVEL_CARDINALITY", "LEVEL_CARDINALITY");
		}
		else
		{
		    map.put("HIERARCHY_CAPTION", "HIERARCHY_NAME");
		    map.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
		    map.put("HIERARCHY_DISPLAY_FOLDER", "other:display_folder");
		}
		return map;
	}	


	/**
	 * Returns true only the first time a key is seen; later calls return false without changing
	 * the set.
	 */
	private boolean registerLevel(String levelKey)
	{
	    if(this.seenLevels.containsKey(levelKey))
	        return false;
	    this.seenLevels.put(levelKey, levelKey);
	    return true;
	}


	/**
	 * Appends a counter from 2 upward until the name is free within the dimension, e.g. captions
	 * Year, Year, Year give Year, Year2, Year3. A different dimension starts with its own free
	 * names.
	 */
	private String uniqueLevelName(String dimensionUniqueName, String levelName)
	{
		Hashtable<String, String> usedLevels = null;
		if(this.usedNames.containsKey(dimensionUniqueName))
		    usedLevels = this.usedNames.get(dimensionUniqueName);
		else
		{
			usedLevels = new Hashtable<String, String>();
			this.usedNames.put(dimensionUniqueName, usedLevels);
		}
		int i = 2;
		String baseLevelName = levelName;
		while(usedLevels.containsKey(levelName))
		{
		    levelName = baseLevelName + i;
		    i++;
		}
		usedLevels.put(levelName, baseLevelName);
		return levelName;
	}	
	

	/**
	 * A null or unlisted code returns alternative, e.g. "3" gives "integer" and "999" gives the
	 * caller's fallback. Several codes share one result, such as "20", "21" and "72", which all
	 * give "long".
	 */
	private String mapDataType(String typeCode, String alternative)
	{
	    String result = alternative;
	    if(typeCode==null) return alternative;
	    if(typeCode.equals("0"))
		{
			result = "string";
		}
		else if(typeCode.equals("2"))
		{
			result = "short";
		}
		else if(typeCode.equals("3"))
		{
			result = "integer";
		}
		else if(typeCode.equals("4"))
		{
			result = "float";
		}
		else if(typeCode.equals("5"))
		{
			result = "double";
		}
		else if(typeCode.equals("6"))
		{
			result = "decimal";
		}
		else if(typeCode.equals("7"))
		{
			result = "date";
		}
		else if(typeCode.equals("8"))
		{
			result = "string";
		}
		else if(typeCode.equals("11"))
		{
			result = "boolean";
		}
		else if(typeCode.equals("14"))
		{
			result = "decimal";
		}
		else if(typeCode.equals("16") || typeCode.equals("17"))
		{
			result = "short";
		}
		else if(typeCode.equals("18"))
		{
			result = "short";
		}
		else if(typeCode.equals("19"))
		{
			result = "integer";
		}
		else if(typeCode.equals("20"))
		{
			result = "long";
		}
		else if(typeCode.equals("21"))
		{
			result = "long";
		}
		else if(typeCode.equals("72"))
		{
			result = "long";
		}
		else if(typeCode.equals("129"))
		{
			result = "string";
		}
		else if(typeCode.equals("130"))
		{
			result = "string";
		}
		else if(typeCode.equals("131"))
		{
			result = "double";
		}
		else if(typeCode.equals("133"))
		{
			result = "date";
		}
		else if(typeCode.equals("134"))
		{
			result = "time";
		}
		else if(typeCode.equals("135"))
		{
			result = "datetime";
		}
		return result;
	}	
	
	@Override
	public void onRow(MetadataRow row) throws XmlaException
	{
	    // Measure rows are always written. Hierarchy rows never are, because writeHierarchyRow
	    // returns false. Level rows are written only when writeLevelRow accepts them.
	    boolean success = true;
		if(this.isMeasure)
		{
		    writeMeasureRow(this.outputWriter, row);
		}
		else if(this.isHierarchy)
		{
		    success = writeHierarchyRow(this.outputWriter, row);
		}
		else
		{
		    success = writeLevelRow(this.outputWriter, row);
		}
		if(!success) return; 	    
		this.outputWriter.writeRow();
	}

	
	/**
	 * Caches only the hierarchy caption and display folder under the hierarchy unique name, for
	 * later level rows, and returns false so onRow emits nothing.
	 */
	public boolean writeHierarchyRow(QueryResultWriter resultWriter, MetadataRow row) throws XmlaException
	{
	    MetadataRow newRow = resultWriter.createRow();
	    newRow.put("other:hierarchy_name", row.get("HIERARCHY_NAME"));
	    newRow.put("other:display_folder", row.get("other:display_folder"));
	    this.hierarchyRows.put(row.get("HIERARCHY_UNIQUE_NAME"), newRow);
	    return false;
	}
	
	
	public boolean writeLevelRow(QueryResultWriter resultWriter, MetadataRow row) throws XmlaException
	{
		// Rows without an SQL column name are skipped. Only the first row for a given SQL column
		// name is kept, even across catalogs.
		if(StringUtils.isEmpty(row.get("LEVEL_NAME_SQL_COLUMN_NAME"))) return false;
		if(!registerLevel(row.get("LEVEL_NAME_SQL_COLUMN_NAME"))) return false;		
			// Ojotota, para evitar columnas duplicadas.
		resultWriter.getColumnState().setEnabled(true);
		resultWriter.getColumnState().setSource(row.getSource());
		resultWriter.getColumnState().setOrdinal(row.getOrdinal());
		resultWriter.setColumn("BaseCatalogName", this.catalogName);
		// The caption is made unique within its dimension, so two levels captioned "Month" in one
		// dimension become Month and Month2.
		resultWriter.setColumn("ColumnName", uniqueLevelName(row.get("DIMENSION_UNIQUE_NAME"), row.get("LEVEL_CAPTION")));
		resultWriter.setColumn("IsReadOnly", "true");
		resultWriter.setColumn("TableName", this.dimensionNames.get(row.get("DIMENSION_UNIQUE_NAME")));
		resultWriter.setColumn("other:leveluniquename", row.get("LEVEL_UNIQUE_NAME"));
		resultWriter.setColumn("other:hierarchyuniquename", row.get("HIERARCHY_UNIQUE_NAME"));
		// Hierarchy details are present only if the hierarchy query for this catalog returned that
		// hierarchy.
		if(this.hierarchyRows.containsKey(row.get("HIERARCHY_UNIQUE_NAME")))
		{
			MetadataRow hierarchyRow = this.hierarchyRows.get(row.get("HIERARCHY_UNIQUE_NAME"));
			resultWriter.setColumn("other:hierarchy_name", hierarchyRow.get("other:hierarchy_name"));
			resultWriter.setColumn("other:display_folder", hierarchyRow.get("other:display_folder"));
		}
		resultWriter.setColumn("other:levelnumber", row.get("LEVEL_NUMBER"));
		resultWriter.setColumn("other:levelcardinality", row.get("LEVEL_CARDINALITY"));
		// With ExposeMemberKeys and a known LEVEL_DBTYPE, the level becomes a typed key column;
		// otherwise it is a 250-character string attribute.
		if(this.connection.getBoolean("ExposeMemberKeys", false) && (row.get("LEVEL_DBTYPE")!=null))
		{
			writeMemberKey(resultWriter, row);
			return true;
		}
		else
		{
		resultWriter.setColumn("DataTypeName", "string");
		resultWriter.setColumn("ColumnSize", "250");
		resultWriter.setColumn("other:olaptype", "DimensionAttribute");
		resultWriter.setColumn("IsReadOnly", "true");
		resultWriter.setColumn("other:dimension_name", this.dimensionNames.get(row.get("DIMENSION_UNIQUE_NAME")));
		return true;
		}
	}
	
	
	public void writeMeasureRow(QueryResultWriter resultWriter, MetadataRow row) throws XmlaException
	{
		resultWriter.getColumnState().setEnabled(true);
		resultWriter.getColumnState().setSource(row.getSource());
		resultWriter.getColumnState().setOrdinal(row.getOrdinal());		
		// With ExpressionInDescription on, a description "Sales total" and expression "[A]+[B]"
		// give "Sales total | [A]+[B]". An empty description gives the expression alone.
		String expression = row.get("EXPRESSION");
		if(this.expressionInDescription)
		{
		    String desc = row.get("Description");
		    if(StringUtils.isEmpty(desc))
		    {
		        desc = expression;
		    }
		    else if(!StringUtils.isEmpty(expression))
		    {
		        desc = desc +" | "+expression;
		    }
		    
		    resultWriter.setColumn("Description", desc);
		}
		resultWriter.setColumn("MeasureExpression", expression);
		resultWriter.setColumn("IsReadOnly","true");
		// Rows that don't match the requested table stop here, before any catalog or type column
		// is set; onRow still writes the row afterwards.
		if(this.splitMeasures && !matchesTable(resultWriter))
		{
		    return;
		}
		resultWriter.setColumn("BaseCatalogName", this.catalogName);
		// The first measure row fills in a cube name that is still empty, using BaseSchemaName,
		// which the rename map takes from CUBE_NAME.
		if(StringUtils.isEmpty(this.cubeName))
			this.cubeName = row.get("BaseSchemaName");
		// The connection setting is read again here rather than the splitMeasures field; only
		// without splitting is every measure placed in the "Measures" table.
		if(!this.connection.getBoolean("SplitMeasures", false))
		{
		    resultWriter.setColumn("TableName", "Measures");
		}
		resultWriter.setColumn("other:olaptype", "Measure");
		String dataType = row.get("DATA_TYPE");
		resultWriter.setColumn("DataTypeName", mapDataType(row.get("DATA_TYPE"), "double"));
		// Code "6" gets a fixed precision of 19 and scale of 4, and "11" gets a size of 250. Other
		// codes copy the row's precision, and copy its scale unless that is "-1".
		if("6".equals(dataType))
		{
		    resultWriter.setColumn("NumericPrecision", "19");
		    resultWriter.setColumn("NumericScale", "4");
		}
		else if("11".equals(dataType))
		{
		    resultWriter.setColumn("ColumnSize", "250");
		}
		else
		{
		    String scale = row.get("NUMERIC_SCALE");
		    resultWriter.setColumn("NumericPrecision", row.get("NUMERIC_PRECISION"));
		    if(!"-1".equals(scale))
		    {
		        resultWriter.setColumn("NumericScale", row.get("NUMERIC_SCALE"));
		    }
		}
	}
	
	
	/**
	 * Exposes a level key as a measure-typed column. Its type comes from LEVEL_DBTYPE with
	 * "string" as fallback; size is 250 for strings and -1 otherwise. For hierarchy
	 * [Date].[Calendar] and level [Date].[Calendar].[Year], the key property becomes
	 * ANCESTOR([Date].[Calendar].CURRENTMEMBER, [Date].[Calendar].[Year]).PROPERTIES('KEY'),
	 * spread over several lines.
	 */
	public void writeMemberKey(QueryResultWriter resultWriter, MetadataRow row) throws XmlaException
	{
		resultWriter.setColumn("other:olaptype", "Measure");
		String type = mapDataType(row.get("LEVEL_DBTYPE"), "string");
		resultWriter.setColumn("DataTypeName", type);
		if(type.equals("string"))
		{
		    resultWriter.setColumn("ColumnSize", "250");
		}
		else
		{
		    resultWriter.setColumn("ColumnSize", "-1");
		}
		resultWriter.setColumn("other:keyproperty", "ANCESTOR(\n    "+row.get("HIERARCHY_UNIQUE_NAME")+".CURRENTMEMBER,\n    "+row.get("LEVEL_UNIQUE_NAME")+"\n).PROPERTIES('KEY')");
	}	
	

}
