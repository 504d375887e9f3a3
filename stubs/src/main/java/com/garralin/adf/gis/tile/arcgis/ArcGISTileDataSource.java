// Stand-in for the maker's tile engine: an ArcGIS exploded cache (conf.xml and _alllayers/Lnn/Rxxxxxxxx/Cxxxxxxxx with hex rows and columns); compact caches are refused.
package com.garralin.adf.gis.tile.arcgis;

import com.garralin.adf.gis.tile.FolderTileDataset;
import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.meta.LodInfo;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Slf4j
public class ArcGISTileDataSource implements ITileDataSource {

    private final String tilePath;
    private TileSchema tileSchema;

    public ArcGISTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        File confFile = new File(tilePath, "conf.xml");
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(confFile).getDocumentElement();
            String storageFormat = text(root, "StorageFormat");
            if (storageFormat != null && storageFormat.contains("Compact")) {
                log.error("暂不支持紧凑型瓦片缓存：" + tilePath);
                return false;
            }
            Element tileOrigin = (Element) root.getElementsByTagName("TileOrigin").item(0);
            TileSchema schema = new TileSchema();
            schema.setOriginX(Double.parseDouble(text(tileOrigin, "X")));
            schema.setOriginY(Double.parseDouble(text(tileOrigin, "Y")));
            schema.setWidth(Integer.parseInt(text(root, "TileCols")));
            schema.setHeight(Integer.parseInt(text(root, "TileRows")));
            List<LodInfo> lodInfos = new ArrayList<>();
            NodeList lodNodes = root.getElementsByTagName("LODInfo");
            for (int i = 0; i < lodNodes.getLength(); i++) {
                Element lodNode = (Element) lodNodes.item(i);
                LodInfo lodInfo = new LodInfo();
                lodInfo.setLevel(Integer.parseInt(text(lodNode, "LevelID")));
                lodInfo.setResolution(Double.parseDouble(text(lodNode, "Resolution")));
                lodInfos.add(lodInfo);
            }
            schema.setLodInfos(lodInfos);
            tileSchema = schema;
            return true;
        } catch (Exception e) {
            log.error("读取ArcGIS瓦片配置失败：" + confFile, e);
            return false;
        }
    }

    @Override
    public ITileDataset getDataset(String name) {
        if (tileSchema == null) {
            return null;
        }
        return new FolderTileDataset(name, new File(tilePath, "_alllayers"), 16, tileSchema);
    }

    @Override
    public void close() {
        tileSchema = null;
    }

    private static String text(Element parent, String tagName) {
        NodeList nodes = parent.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
