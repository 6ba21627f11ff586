/*
 * Serializable holder of five String fields with no mapping annotations, so field names are used
 * unchanged.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import java.io.Serializable;

public class NotificacaoProduto implements Serializable {
    public String Titulo;
    public String Descricao_Curta;
    public String Descricao;
    public String Imagem_Url;
    public String Link;
}
